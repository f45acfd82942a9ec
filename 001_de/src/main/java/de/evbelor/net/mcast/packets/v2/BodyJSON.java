/*
 * Wraps a JSON object as a datagram body. It either parses one from received bytes or builds a
 * request, response or message for the get and set configuration commands. Every built object
 * carries version, a random unique packet number, command, type and invoke id. The static
 * factories then add the serial number and a data or message payload. Readers look fields up with
 * fallbacks, and the check methods compare against them.
 */
package de.evbelor.net.mcast.packets.v2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.pelravan.json.JsonUtils;
import de.evbelor.net.mcast.utils.MCastTools;

public class BodyJSON extends EpDatagramBody {
	public static final int CURRENT_VERSION = 1;

	public static final int MSG_NO_ERROR						= 0;
	public static final int MSG_INVALID_SSH_STRING				= 1;
	public static final int MSG_UNABLE_TO_DECRYPT				= 2;
	public static final int MSG_UNABLE_TO_PARSE_DATA			= 3;
	public static final int MSG_INVALID_CONFIGURATION_VALUES	= 4;
	public static final int MSG_CONFIG_WRITER_ERROR				= 5;

	public static final String KEY_VERSION 			= "version";
	public static final String KEY_UNIQUE_PACKET_NO = "upn";
	public static final String KEY_COMMAND 			= "cmd";
	public static final String KEY_TYPE 			= "type";
	public static final String KEY_INVOKE_ID 		= "invokeId";
	public static final String KEY_SERNR 			= "sernr";
	public static final String KEY_DATA 			= "data";
	public static final String KEY_MSG_NO 			= "msg_no";
	public static final String KEY_MSG 				= "msg";

	public static final String CMD_GET_CONFIGURATION = "getConfiguration";
	public static final String CMD_SET_CONFIGURATION = "setConfiguration";

	public static final String TYPE_REQUEST		= "request";
	public static final String TYPE_RESPONSE	= "response";
	public static final String TYPE_MESSAGE		= "message";

	private JsonObject data;

	public BodyJSON(byte[] data, int j, int i) throws Exception {
		// The bytes from j up to end index i are decoded with the platform default charset. The
		// cast below throws if the JSON root is not an object.
		String string = new String(MCastTools.getBytes(data, j, i-j));
		JsonParser parser = new JsonParser();
		JsonElement root = parser.parse(string);
		this.data = (JsonObject)root;
	}

	private BodyJSON(String command, String type, int invokeId) {
		super();
		this.data = new JsonObject();
		data.addProperty(KEY_VERSION, CURRENT_VERSION);
		// Math.random() is below 1, so the value lies in 0 to 32766.
		data.addProperty(KEY_UNIQUE_PACKET_NO, (short)(Math.random()*Short.MAX_VALUE));
		data.addProperty(KEY_COMMAND, command);
		data.addProperty(KEY_TYPE, type);
		data.addProperty(KEY_INVOKE_ID, invokeId);
	}

	@Override
	public String getDescription() {
		return null;
	}

	public int getVersion() {
		return JsonUtils.getInt(data, KEY_VERSION, -1);
	}
	
	public boolean checkVersion() {
		return getVersion() == CURRENT_VERSION;
	}

	public int getUniquePacketNo () {
		// When the packet lacks a unique number, the invoke id is used in its place.
		return JsonUtils.getInt(data, KEY_UNIQUE_PACKET_NO, getInvokeId());
	}
	
	public String getCommand() {
		return JsonUtils.getString(data, KEY_COMMAND, "");
	}

	public boolean checkCommand(String command) {
		// Calls equals on the argument, so a null command throws rather than returning false.
		return command.equals(getCommand());
	}

	public String getType() {
		return JsonUtils.getString(data, KEY_TYPE, "");
	}

	public boolean checkType(String type) {
		return type.equals(getType());
	}

	public int getInvokeId() {
		return JsonUtils.getInt(data, KEY_INVOKE_ID, -1);
	}

	public boolean checkInvokeId(int invokeId) {
		return invokeId == getInvokeId();
	}

	public JsonObject getJSON() {
		return data;
	}

	/**
	 * Request payload is the given array under "data"; the response below carries the
	 * configuration object under the same key.
	 */
	public static BodyJSON getConfigurationRequest(int invokeId, int sernr, JsonArray visibleProperties) {
		BodyJSON result = new BodyJSON(CMD_GET_CONFIGURATION, TYPE_REQUEST, invokeId);
		result.data.addProperty(KEY_SERNR, sernr);
		result.data.add(KEY_DATA, visibleProperties);
		return result;
	}

	public static BodyJSON getConfigurationResponse(int invokeId, int sernr, JsonObject configuration) {
		BodyJSON result = new BodyJSON(CMD_GET_CONFIGURATION, TYPE_RESPONSE, invokeId);
		result.data.addProperty(KEY_SERNR, sernr);
		result.data.add(KEY_DATA, configuration);
		return result;
	}

	/**
	 * Here "data" is a plain string rather than JSON.
	 */
	public static BodyJSON setConfigurationRequest(int invokeId, int sernr, String sshConfig) {
		BodyJSON result = new BodyJSON(CMD_SET_CONFIGURATION, TYPE_REQUEST, invokeId);
		result.data.addProperty(KEY_SERNR, sernr);
		result.data.addProperty(KEY_DATA, sshConfig);
		return result;
	}

	/**
	 * Messages report an outcome code, one of the MSG_ constants, plus text, instead of a data
	 * payload.
	 */
	public static BodyJSON setConfigurationMessage(int invokeId, int sernr, int msg_no, String msg) {
		BodyJSON result = new BodyJSON(CMD_SET_CONFIGURATION, TYPE_MESSAGE, invokeId);
		result.data.addProperty(KEY_SERNR, sernr);
		result.data.addProperty(KEY_MSG_NO, msg_no);
		result.data.addProperty(KEY_MSG, msg);
		return result;
	}


	@Override
	public String toString() {
		return this.getClass().getName() ;
	}


	@Override
	public byte[] getBytes() {
		// Encoded with the platform default charset, matching the decoding in the parsing
		// constructor.
		return data.toString().getBytes();
	}


	@Override
	public int getLength() {
		// Zero tells EpDatagram.getBytes to size the datagram as header plus these bytes.
		return 0;
	}

}
