/*
 * Maps an HTTP request job between editable fields and a fixed-layout binary parameter block with
 * an ordered list of address objects. setBMXJobData walks the block with a running offset and then
 * takes address objects by index. getJobData writes the same fields in the same order and widths,
 * then appends the address objects in the same sequence, so the two methods must change together.
 * The no-argument constructor allocates every value, target and output slot before any parsing,
 * and the accessors hand out the live arrays that getJobData later serializes. A version field
 * inside a 1024-byte block decides whether the pattern, match flags, outputs and their four
 * address objects are present.
 */
package de.pelravan.globals.jobdata.jobs.httpreq;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.BMXJobList;
import de.pelravan.globals.jobdata.jobs.BMXJobModel;
import de.pelravan.globals.knx.address.EIBAddressObject2;
import de.pelravan.globals.knx.datatype.DataType;
import de.pelravan.globals.utils.ByteConv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class BMXHttpReqModel extends BMXJobModel {

	/**
	 * Slot counts for values, targets and outputs. Both parsing and serializing loop over exactly
	 * these counts, so changing one shifts every later offset in the parameter block.
	 */
	public static final int JOBS_HTTPRQ_MAX_TARGETS 		= 8;
	public static final int JOBS_HTTPRQ_MAX_VALUES 			= 10;
	public static final int JOBS_HTTPRQ_MAX_REPLACEMENTS 	= 12;
	public static final int JOBS_HTTPRQ_MAX_OUTPUTS 		= 4;
	
	/**
	 * Fixed byte widths of the string fields in the parameter block. Each string is read over
	 * exactly this many bytes, so these widths decide the offset of every field that follows.
	 */
	public static final int JOBS_HTTPRQ_MAX_PROTOCOL_LEN	 = 16;
	public static final int JOBS_HTTPRQ_MAX_BASEURL_LEN 	 = 2048;
	public static final int JOBS_HTTPRQ_MAX_AUTH_NAME_LEN	 = 64;
	public static final int JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN	 = 64;
	public static final int JOBS_HTTPRQ_MAX_PROXY_URL_LEN	 = 1024;
	public static final int JOBS_HTTPRQ_MAX_PROXY_NAME_LEN	 = 64;
	public static final int JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN = 64;
	public static final int JOBS_HTTPRQ_MAX_USERAGENT_LEN	 = 128;
	public static final int JOBS_HTTPRQ_MAX_TARGETURL_LEN 	 = 256;
	public static final int JOBS_HTTPRQ_CA_FILENAME_LEN	 	 = 32;
	public static final int JOBS_HTTPRQ_CERT_FILENAME_LEN	 = 32;
	public static final int JOBS_HTTPRQ_ADD_HEADERS_LEN	 	 = 256;

	public static final int REQUEST_TYPE_GET	= 0;
	public static final int REQUEST_TYPE_POST	= 1;

	public static final String CONTENT_TYPE_TEXT_PLAIN	= "text/plain";
	public static final String CONTENT_TYPE_TEXT_XML	= "text/xml";
	public static final String CONTENT_TYPE_TEXT_HTML	= "text/html";
	public static final String CONTENT_TYPE_URLENC		= "application/x-www-form-urlencoded";

	public static final String[] CONTENT_TYPE_ALL = {	CONTENT_TYPE_TEXT_PLAIN,
														CONTENT_TYPE_TEXT_XML,	
														CONTENT_TYPE_TEXT_HTML,		
														CONTENT_TYPE_URLENC	 
														};

	/**
	 * Bits of the flags field; ALL is the OR of the four single bits (1|2|4|8 = 0x0F).
	 */
	public static final int JOBS_HTTPRQ_FLAGS_FOLLOW_LOCATION	= 0x0001;
	public static final int JOBS_HTTPRQ_FLAGS_VERBOSE			= 0x0002;
	public static final int JOBS_HTTPRQ_FLAGS_FAILONERROR		= 0x0004;								
	public static final int JOBS_HTTPRQ_FLAGS_SSL_VERIFYPEER	= 0x0008;								
	public static final int JOBS_HTTPRQ_FLAGS_ALL				= 0x000F;								
	 
	/**
	 * Widths inside a value slot. EIS 1 stores two 32-byte texts (64 bytes, filling the slot), the
	 * string-format types store one 16-byte format, and EIS 5 and 9 store two 4-byte floats plus a
	 * 16-byte format (24 bytes).
	 */
	public static final int JOBS_HTTPRQ_VALUE_FORMAT_EIS1_CONST_LEN = 32;
	public static final int JOBS_HTTPRQ_VALUE_FORMAT_STRING_LEN 	= 16;

	public static final int JOBS_HTTPRQ_VALUE_FORMAT_FLAG_ESCAPE_URL	= 0x01;
	public static final int JOBS_HTTPRQ_VALUE_FORMAT_FLAG_TRIGGER		= 0x02;

	public static final int JOBS_HTTPRQ_TARGET_FLAG_WILDCARD			= 0x80;

	/**
	 * Byte width of the pattern string inside the 1024-byte block.
	 */
	public static final int JOBS_HTTPRQ_RESULT_PATTERN_LEN	= 512;

	/**
	 * Equals the number of address objects when outputs are present: enable, input, ten values,
	 * error text, result and four outputs give 1+1+10+1+1+4 = 18.
	 */
	public static final int JOBS_HTTPRQ_OBMAX				= 18;

	
	private int 							flags;
	private int								total_timeout;
	private int								max_size_k;
	private String							protocol;
	private String							baseURL;
	private String							auth_name;
	private String							auth_passwd;
	private String							proxy_url;
	private String							proxy_name;
	private String							proxy_passwd;
	private String							useragent;
	private byte							post_type;
	private String							ca_file;
	private String							cert_file;
	private String							additional_headers;
	/**
	 * One format entry per value address object, allocated in the constructor and filled in place
	 * by setBMXJobData.
	 */
	private HttpReqValueModel[]				value_format = new HttpReqValueModel[JOBS_HTTPRQ_MAX_VALUES];
	private byte							result_eis;

	/**
	 * Read and written back at its position just before the 1024-byte block; its accessors are
	 * named getOutput_implementation and setOutput_implementation.
	 */
	private byte							former_output_implementation;
	
	/**
	 * Written as the first two bytes of the 1024-byte block. A stored 0 makes the parser skip the
	 * block's contents, so a nonzero value here is what makes a saved job's pattern, flags and
	 * outputs readable again.
	 */
	private int                             version                     = 1;

	/**
	 * Set only when a parsed block has a nonzero version; otherwise it keeps its previous value,
	 * which is null for a fresh model.
	 */
	private String 							pattern;
	private int								compile_flags;
	private int								exec_flags;
	private HttpReqOutputModel[]			outputs	= new HttpReqOutputModel[JOBS_HTTPRQ_MAX_OUTPUTS];
	/**
	 * Stored as a single byte on its own; all eight target slots are serialized regardless of this
	 * count.
	 */
	private byte							target_count;
	private HttpReqTargetModel[]			targets =  new HttpReqTargetModel[JOBS_HTTPRQ_MAX_TARGETS];

	
	private EIBAddressObject2 				objEnable;
	private EIBAddressObject2 				objInput;	
	/**
	 * One address object per value slot, in the same index order as value_format.
	 */
	private EIBAddressObject2[] 			objValue = new EIBAddressObject2[JOBS_HTTPRQ_MAX_VALUES];
	private EIBAddressObject2 				objErrorTxt;	
	private EIBAddressObject2 				objResult;

	/**
	 * Output address objects. When the stored block version is 0 they are built from a zeroed
	 * five-element int array instead of being read from the job data.
	 */
	private EIBAddressObject2[] 			objOutput = new EIBAddressObject2[JOBS_HTTPRQ_MAX_OUTPUTS];

	
	/**
	 * Calls this() first so the value, target and output slots exist before setBMXJobData writes
	 * into them.
	 */
	public BMXHttpReqModel(BMXJobData bmxjd) {
		this();
		setBMXJobData(bmxjd);
	}
	
	/**
	 * Fills every slot array with empty models. setBMXJobData and getJobData call methods on each
	 * slot without null checks, so an unfilled slot would throw a NullPointerException.
	 */
	public BMXHttpReqModel() {
		super();
		for (int i=0;i<JOBS_HTTPRQ_MAX_VALUES;i++)
			this.value_format[i] = new HttpReqValueModel();
		for (int i=0;i<JOBS_HTTPRQ_MAX_TARGETS;i++)
			this.targets[i] = new HttpReqTargetModel();
		for (int i=0;i<JOBS_HTTPRQ_MAX_OUTPUTS;i++)
			this.outputs[i] = new HttpReqOutputModel();
	}
	
	/**
	 * Parses the parameter block strictly in order, using pos as the running offset. Every field
	 * has a fixed width, so each offset depends on all the widths before it. For example, the
	 * three shorts take 6 bytes and the eight strings take 3472 bytes, so post_type sits at offset
	 * 3478. The address objects are read afterwards by index.
	 */
	@Override
	public void setBMXJobData(BMXJobData bmxjd) {
		super.setBMXJobData(bmxjd);
		byte[] param = bmxjd.getParam();
		int pos=0;
		this.flags							= ByteConv.byte2short(param, pos);		pos+=2;
		this.total_timeout					= ByteConv.byte2short(param, pos);		pos+=2;
		this.max_size_k						= ByteConv.byte2short(param, pos);		pos+=2;
		// Strings are decoded over their full fixed width with the platform default charset.
		// trim() strips every character at or below U+0020, which removes trailing NUL or space
		// padding along with any leading or trailing whitespace that was stored.
		this.protocol						= new String(param, pos, JOBS_HTTPRQ_MAX_PROTOCOL_LEN).trim();		pos += JOBS_HTTPRQ_MAX_PROTOCOL_LEN ;
		this.baseURL						= new String(param, pos,JOBS_HTTPRQ_MAX_BASEURL_LEN).trim();			pos += JOBS_HTTPRQ_MAX_BASEURL_LEN ;
		this.auth_name						= new String(param, pos,JOBS_HTTPRQ_MAX_AUTH_NAME_LEN).trim();			pos += JOBS_HTTPRQ_MAX_AUTH_NAME_LEN ;
		this.auth_passwd 					= new String(param, pos,JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN).trim();		pos += JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN ;
		this.proxy_url						= new String(param, pos,JOBS_HTTPRQ_MAX_PROXY_URL_LEN).trim();			pos += JOBS_HTTPRQ_MAX_PROXY_URL_LEN ;
		this.proxy_name						= new String(param, pos,JOBS_HTTPRQ_MAX_PROXY_NAME_LEN).trim();		pos += JOBS_HTTPRQ_MAX_PROXY_NAME_LEN ;
		this.proxy_passwd					= new String(param, pos,JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN).trim();		pos += JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN ;
		this.useragent						= new String(param, pos,JOBS_HTTPRQ_MAX_USERAGENT_LEN).trim();			pos += JOBS_HTTPRQ_MAX_USERAGENT_LEN ;
		this.post_type						= param[pos++];				
		this.ca_file						= new String(param, pos, JOBS_HTTPRQ_CA_FILENAME_LEN).trim();			pos += JOBS_HTTPRQ_CA_FILENAME_LEN ;
		this.cert_file						= new String(param, pos, JOBS_HTTPRQ_CERT_FILENAME_LEN).trim();			pos += JOBS_HTTPRQ_CERT_FILENAME_LEN ;
		this.additional_headers				= new String(param, pos, JOBS_HTTPRQ_ADD_HEADERS_LEN).trim();			pos += JOBS_HTTPRQ_ADD_HEADERS_LEN ;
		// Each value entry is three header bytes followed by a 64-byte slot, 67 bytes in all, so
		// the ten entries span 670 bytes whatever their EIS types.
		for (int i=0;i<JOBS_HTTPRQ_MAX_VALUES;i++) {
			value_format[i].setEis(param[pos]); 					pos++;			
			value_format[i].setFlags(param[pos]); 					pos++;			
			value_format[i].setTrigger_eis14(param[pos]); 			pos++;		
			// each value format occupies a fixed 64 byte slot
			int npos = pos + 64;
			// Only the fields that belong to the entry's EIS type are parsed. For a type with no
			// case, nothing in the slot is read and the model keeps its existing fields.
			switch (value_format[i].getEis()) {
				case JOBS_EIS_1:
					value_format[i].setEis1Text0(new String(param, pos, JOBS_HTTPRQ_VALUE_FORMAT_EIS1_CONST_LEN).trim());		pos += JOBS_HTTPRQ_VALUE_FORMAT_EIS1_CONST_LEN ;
					value_format[i].setEis1Text1(new String(param, pos, JOBS_HTTPRQ_VALUE_FORMAT_EIS1_CONST_LEN).trim());		pos += JOBS_HTTPRQ_VALUE_FORMAT_EIS1_CONST_LEN ;
					break;
				case JOBS_EIS_6:
				case JOBS_EIS_10:
				case JOBS_EIS_11:
				case JOBS_EIS_14:
				case JOBS_EIS_15:
					value_format[i].setFormat(new String(param, pos, JOBS_HTTPRQ_VALUE_FORMAT_STRING_LEN).trim());				pos += JOBS_HTTPRQ_VALUE_FORMAT_STRING_LEN ;
					break;
				case JOBS_EIS_5:
				case JOBS_EIS_9:
					value_format[i].setFactor(ByteConv.byte2float(param, pos));		pos+=4;			
					value_format[i].setOffset(ByteConv.byte2float(param, pos));		pos+=4;			 	
					// Unlike the other strings, this format is decoded as ISO-8859-1 instead of
					// the platform default charset.
					value_format[i].setFormat(new String(param, pos, JOBS_HTTPRQ_VALUE_FORMAT_STRING_LEN, Charset.forName("ISO-8859-1")).trim());		pos += JOBS_HTTPRQ_VALUE_FORMAT_STRING_LEN ;
					break;
			}
			// Jumping to npos skips whatever the type-specific fields did not consume, for example
			// the 40 bytes left after the 24 read for EIS 5 or 9.
			pos = npos;
		}
		this.result_eis						= param[pos++];
		this.former_output_implementation   = param[pos++];

		// 1024 byte block: version, pattern, flags and outputs; version 0 means the block is unused
		int check_pos = pos;
		// The version is read through check_pos so that pos stays at the start of the block for
		// the fixed skip below.
		int mVersion = ByteConv.byte2short(param, check_pos);		check_pos+=2;
		if (mVersion!=0) {
			this.pattern 			= ByteConv.byte2string(param, check_pos, JOBS_HTTPRQ_RESULT_PATTERN_LEN);		check_pos += JOBS_HTTPRQ_RESULT_PATTERN_LEN;
			this.compile_flags		= ByteConv.byte2long(param, check_pos);											check_pos += 4;
			this.exec_flags			= ByteConv.byte2long(param, check_pos);											check_pos += 4;
			for (int i=0;i<JOBS_HTTPRQ_MAX_OUTPUTS;i++) {
				this.outputs[i].setFormat(ByteConv.byte2short(param, check_pos));										check_pos += 2;		
				this.outputs[i].setBinary_lenght((short) (param[check_pos++]&0xFF));			
				this.outputs[i].setEis((short) (param[check_pos++]&0xFF));			
				this.outputs[i].setInterpret_format(ByteConv.byte2string(param, check_pos, 8));					 	check_pos += 8;
				this.outputs[i].setEis15_format(ByteConv.byte2string(param, check_pos, 8));						 	check_pos += 8;
			}
		}
		// Skipping the whole 1024 bytes keeps the target section aligned whether or not the block
		// was parsed, and however much of it the fields used.
		pos+=1024;
		// The count is read as its own byte, but the loop below always parses all eight target
		// slots.
		this.target_count					= param[pos++];
		for (int i=0;i<JOBS_HTTPRQ_MAX_TARGETS;i++) {
			this.targets[i].setFlags(param[pos++]);			
			this.targets[i].setTrigger(param[pos++]);		
			this.targets[i].setUrl(new String(param, pos, JOBS_HTTPRQ_MAX_TARGETURL_LEN).trim());	pos+=JOBS_HTTPRQ_MAX_TARGETURL_LEN;				
		}

		// Address objects are taken by index in a fixed order, which getJobData reproduces when
		// appending them.
		int infopos=0;
		this.objEnable = bmxjd.getEIBAddressObject2(infopos++);
		this.objInput = bmxjd.getEIBAddressObject2(infopos++);
		for (int i=0;i<JOBS_HTTPRQ_MAX_VALUES;i++) 
			this.objValue[i] = bmxjd.getEIBAddressObject2(infopos++);
		this.objErrorTxt = bmxjd.getEIBAddressObject2(infopos++);	
		this.objResult = bmxjd.getEIBAddressObject2(infopos++);	
		// With version 0, no output objects are read from the job data, so only the first 14
		// indices are used.
		if (mVersion==0) {
			for (int i=0;i<JOBS_HTTPRQ_MAX_OUTPUTS;i++) 
				this.objOutput[i] = new EIBAddressObject2(new int[5]);
		} else {
			for (int i=0;i<JOBS_HTTPRQ_MAX_OUTPUTS;i++) 
				this.objOutput[i] = bmxjd.getEIBAddressObject2(infopos++);
		}
	}

	
	/**
	 * Serializes the fields in exactly the order and widths that setBMXJobData reads them, so the
	 * resulting block parses back to the same layout. Any new field must be added at the matching
	 * position in both methods.
	 */
	@Override
	public BMXJobData getJobData() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		try {
			baos.write(ByteConv.short2byte(flags));
			baos.write(ByteConv.short2byte(total_timeout));
			baos.write(ByteConv.short2byte(max_size_k));
			baos.write(ByteConv.string2byteFixedLen(protocol, JOBS_HTTPRQ_MAX_PROTOCOL_LEN));		
			baos.write(ByteConv.string2byteFixedLen(baseURL, JOBS_HTTPRQ_MAX_BASEURL_LEN));			
			baos.write(ByteConv.string2byteFixedLen(auth_name, JOBS_HTTPRQ_MAX_AUTH_NAME_LEN));		
			baos.write(ByteConv.string2byteFixedLen(auth_passwd, JOBS_HTTPRQ_MAX_AUTH_PASSWD_LEN));	
			baos.write(ByteConv.string2byteFixedLen(proxy_url, JOBS_HTTPRQ_MAX_PROXY_URL_LEN));		
			baos.write(ByteConv.string2byteFixedLen(proxy_name, JOBS_HTTPRQ_MAX_PROXY_NAME_LEN));		
			baos.write(ByteConv.string2byteFixedLen(proxy_passwd, JOBS_HTTPRQ_MAX_PROXY_PASSWD_LEN));	
			baos.write(ByteConv.string2byteFixedLen(useragent, JOBS_HTTPRQ_MAX_USERAGENT_LEN));		
			baos.write(post_type);			
			baos.write(ByteConv.string2byteFixedLen(ca_file, JOBS_HTTPRQ_CA_FILENAME_LEN));			
			baos.write(ByteConv.string2byteFixedLen(cert_file, JOBS_HTTPRQ_CERT_FILENAME_LEN));		
 			baos.write(ByteConv.string2byteFixedLen(additional_headers, JOBS_HTTPRQ_ADD_HEADERS_LEN));	
			for (int i=0;i<JOBS_HTTPRQ_MAX_VALUES;i++) {
				baos.write(value_format[i].getEis()); 				
				baos.write(value_format[i].getFlags());
				baos.write(value_format[i].getTrigger_eis14());
				// pad each value format to its fixed 64 byte slot
				int npos = baos.size() + 64;
				// The type-specific fields mirror the parser's switch. npos was captured after the
				// three header bytes, so the padding below fills the rest of the 64-byte slot.
				switch (value_format[i].getEis()) {
					case JOBS_EIS_1:
						baos.write(ByteConv.string2byteFixedLen(value_format[i].getEis1Text0(), JOBS_HTTPRQ_VALUE_FORMAT_EIS1_CONST_LEN));
						baos.write(ByteConv.string2byteFixedLen(value_format[i].getEis1Text1(), JOBS_HTTPRQ_VALUE_FORMAT_EIS1_CONST_LEN));
						break;						
					case JOBS_EIS_6:
					case JOBS_EIS_10:
					case JOBS_EIS_11:
					case JOBS_EIS_14:
					case JOBS_EIS_15:
						baos.write(ByteConv.string2byteFixedLen(value_format[i].getFormat(), JOBS_HTTPRQ_VALUE_FORMAT_STRING_LEN));
						break;						
					case JOBS_EIS_5:
					case JOBS_EIS_9:
						baos.write(ByteConv.float2byte(value_format[i].getFactor()));
						baos.write(ByteConv.float2byte(value_format[i].getOffset()));
						baos.write(ByteConv.string2byteFixedLen(value_format[i].getFormat(), JOBS_HTTPRQ_VALUE_FORMAT_STRING_LEN));
						break;						
				}
				// Zero-fills the remainder of the slot. EIS 1 writes 64 bytes and needs none, the
				// string types write 16 and get 48 zeros, EIS 5 and 9 write 24 and get 40, and
				// types with no case get all 64.
				if (baos.size()<npos)
					baos.write(new byte[npos-baos.size()]);
			}
			baos.write(result_eis); 		
			baos.write(former_output_implementation); 		
			// reserved counts down the unused part of the 1024-byte block. Version takes 2 bytes,
			// the pattern 512, the two flag ints 8, and the outputs 4 × 20. That leaves 1024 − 602
			// = 422 zero bytes written after the outputs.
			int reserved = 1024;
			// The version is always written from the field (1 unless changed), even for a model
			// parsed from a version 0 block, so saving such a job writes the block populated.
			baos.write(ByteConv.short2byte(version)); reserved-=2;
			baos.write(ByteConv.string2byteFixedLen(pattern, JOBS_HTTPRQ_RESULT_PATTERN_LEN)); 
			reserved -= JOBS_HTTPRQ_RESULT_PATTERN_LEN;
			baos.write(ByteConv.long2byte(compile_flags)); 	reserved-=4;
			baos.write(ByteConv.long2byte(exec_flags)); 	reserved-=4;
			for (int i=0;i<JOBS_HTTPRQ_MAX_OUTPUTS;i++) {
				// An output whose EIS index equals that of EIS 1 is stored with format 0 instead
				// of its own format value.
				if (this.outputs[i].getEis()!=DataType.getEis1().getBmxIndex()) { 
					baos.write(ByteConv.short2byte(this.outputs[i].getFormat()));		
				} else {
					baos.write(ByteConv.short2byte(0));		
				}
				reserved -= 2;
				baos.write(this.outputs[i].getBinary_lenght());
				reserved -= 1;
				baos.write(this.outputs[i].getEis());
				reserved -= 1;
				baos.write(ByteConv.string2byteFixedLen(this.outputs[i].getInterpret_format(), 8));					 
				reserved -=8;
				baos.write(ByteConv.string2byteFixedLen(this.outputs[i].getEis15_format(), 8));					 	
				reserved -=8;
			}
			// Pads the block to exactly 1024 bytes, so the target count lands where the parser's
			// pos+=1024 expects it.
			baos.write(new byte[reserved]);
			baos.write(this.target_count); 		
			for (int i=0;i<JOBS_HTTPRQ_MAX_TARGETS;i++) {
				baos.write(targets[i].getFlags());		
				baos.write(targets[i].getTrigger());							
				baos.write(ByteConv.string2byteFixedLen(targets[i].getUrl(), JOBS_HTTPRQ_MAX_TARGETURL_LEN));					 	
			}			
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.out.println("Parameter size: " + baos.size());
		
		// Wraps the bytes with the library id through the superclass helper. The address objects
		// are then appended in the same order setBMXJobData reads them by index.
		BMXJobData bmxjd = getJobData(BMXJobList.LIBID_HTTPREQ, baos.toByteArray());
		
		bmxjd.addEIBAddressObject2(this.objEnable);
		bmxjd.addEIBAddressObject2(this.objInput);
		for (int i=0;i<JOBS_HTTPRQ_MAX_VALUES;i++) 
			bmxjd.addEIBAddressObject2(this.objValue[i]);
		bmxjd.addEIBAddressObject2(this.objErrorTxt);
		bmxjd.addEIBAddressObject2(this.objResult);
		// All four outputs are always appended, so a job saved here carries 18 address objects,
		// consistent with the nonzero version written into the block.
		for (int i=0;i<JOBS_HTTPRQ_MAX_OUTPUTS;i++)
			bmxjd.addEIBAddressObject2(this.objOutput[i]);

		return bmxjd;
	}

	/**
	 * Builds a multi-line dump. The first break uses the system line separator and every later
	 * break a bare "\n". Value entries index JOBS_EIS_TO_STRING by their EIS byte, and null
	 * outputs are skipped.
	 */
	@Override
	public String toString() {
		String nl = System.getProperty("line.separator");
		String txt = super.toString()+nl;
		txt += "Flags: \t"+this.flags+"\n";
		
		txt += "total_timeout: \t"+this.total_timeout+"\n";
		txt += "max_size_k: \t"+this.max_size_k+"\n";
		txt += "protocol: \t"+this.protocol+"\n";
		txt += "baseURL: \t"+this.baseURL+"\n";
		txt += "auth_name: \t"+this.auth_name+"\n";
		txt += "auth_passwd: \t"+this.auth_passwd+"\n";
		txt += "proxy_url: \t"+this.proxy_url+"\n";
		txt += "proxy_name: \t"+this.proxy_name+"\n";
		txt += "proxy_passwd: \t"+this.proxy_passwd+"\n";
		txt += "useragent: \t"+this.useragent+"\n";
		txt += "post_type: \t"+this.post_type+"\n";
		txt += "ca_file: \t"+this.ca_file+"\n";
		txt += "cert_file: \t"+this.cert_file+"\n";
		txt += "additional_headers: \t"+this.additional_headers+"\n";
		for (HttpReqValueModel value : this.value_format) {
			txt += JOBS_EIS_TO_STRING[value.getEis()]+"\n";
			txt += "flags: "+value.getFlags()+"\n";
			txt += "trigger: "+value.getTrigger_eis14()+"\n";
			txt += "factor: "+value.getFactor()+"\n";
			txt += "offset: "+value.getOffset()+"\n";
			txt += "format: "+value.getFormat()+"\n";
		}
		txt += "result_eis: \t"+this.result_eis+"\n";

		txt += "target_count: \t"+this.target_count+"\n";
		for (HttpReqTargetModel target : this.targets) 
			txt += target.getUrl()+"\n";

		txt += "enable: \t"+this.objEnable.getAddressObjectAsString()+"\n";
		txt += "input: \t"+this.objInput.getAddressObjectAsString()+"\n";
		for (EIBAddressObject2 value : this.objValue)
			txt += "value: \t"+value.getAddressObjectAsString()+"\n";
		txt += "error: \t"+this.objErrorTxt.getAddressObjectAsString()+"\n";
		txt += "result: \t"+this.objResult.getAddressObjectAsString()+"\n";
		for (EIBAddressObject2 output : this.objOutput) {
			if (output!=null) 
				txt += "output: \t"+output.getAddressObjectAsString()+"\n";
		}
	return txt;
	}

	/**
	 * Holds the JOBS_HTTPRQ_FLAGS bits; the parameter block stores this field in two bytes.
	 */
	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Option bits kept in compile_flags and exec_flags through the flag methods below. Some names
	 * share a value (PCRE_PARTIAL and PCRE_PARTIAL_SOFT, the two NO_START spellings), and the CRLF
	 * and ANYCRLF newline values each combine two bits.
	 */
	public static final int PCRE_CASELESS		 	= 0x00000001;
	public static final int PCRE_MULTILINE		 	= 0x00000002;
	public static final int PCRE_DOTALL			 	= 0x00000004;
	public static final int PCRE_EXTENDED		 	= 0x00000008;
	public static final int PCRE_ANCHORED		 	= 0x00000010;
	public static final int PCRE_DOLLAR_ENDONLY		= 0x00000020;
	public static final int PCRE_EXTRA			 	= 0x00000040;
	public static final int PCRE_NOTBOL			 	= 0x00000080;
	public static final int PCRE_NOTEOL		 		= 0x00000100;
	public static final int PCRE_UNGREEDY	 		= 0x00000200;
	public static final int PCRE_NOTEMPTY		 	= 0x00000400;
	public static final int PCRE_UTF8			 	= 0x00000800;
	public static final int PCRE_NO_AUTO_CAPTURE	= 0x00001000;
	public static final int PCRE_NO_UTF8_CHECK		= 0x00002000;
	public static final int PCRE_AUTO_CALLOUT		= 0x00004000;
	public static final int PCRE_PARTIAL_SOFT		= 0x00008000;
	public static final int PCRE_PARTIAL			= 0x00008000;
	public static final int PCRE_DFA_SHORTEST		= 0x00010000;
	public static final int PCRE_DFA_RESTART	 	= 0x00020000;
	public static final int PCRE_FIRSTLINE		 	= 0x00040000;
	public static final int PCRE_DUPNAMES			= 0x00080000;
	public static final int PCRE_NEWLINE_CR			= 0x00100000;
	public static final int PCRE_NEWLINE_LF			= 0x00200000;
	public static final int PCRE_NEWLINE_CRLF		= 0x00200000|0x00100000;
	public static final int PCRE_NEWLINE_ANY		= 0x00400000;
	public static final int PCRE_NEWLINE_ANYCRLF	= 0x00400000|0x00100000;
	public static final int PCRE_BSR_ANYCRLF		= 0x00800000;
	public static final int PCRE_BSR_UNICODE		= 0x01000000;
	public static final int PCRE_JAVASCRIPT_COMPAT	= 0x02000000;
	public static final int PCRE_NO_START_OPTIMIZE	= 0x04000000;
	public static final int PCRE_NO_START_OPTIMISE	= PCRE_NO_START_OPTIMIZE;
	public static final int PCRE_PARTIAL_HARD		= 0x08000000;
	public static final int PCRE_NOTEMPTY_ATSTART	= 0x10000000;
	public static final int PCRE_UCP				= 0x20000000;

	/**
	 * Reports whether any bit of the mask is set. With a two-bit mask such as PCRE_NEWLINE_CRLF,
	 * it returns true when only one of the two bits is set.
	 */
	public boolean getCompileFlag(int flag) {
		return (this.compile_flags&flag)!=0; 
	}
	/**
	 * Sets or clears every bit of the mask, so clearing PCRE_NEWLINE_CRLF also clears the bits of
	 * PCRE_NEWLINE_CR and PCRE_NEWLINE_LF.
	 */
	public void setCompileFlag(int flag, boolean v) {
		if (v)
			this.compile_flags |= flag;
		else
			this.compile_flags &= ~flag;
	}
	/**
	 * Applies the same any-bit test and set/clear rule as the compile flag methods, but to
	 * exec_flags.
	 */
	public boolean getExecFlag(int flag) {
		return (this.exec_flags&flag)!=0; 
	}
	public void setExecFlag(int flag, boolean v) {
		if (v)
			this.exec_flags |= flag;
		else
			this.exec_flags &= ~flag;
	}

	public int getTotal_timeout() {
		return total_timeout;
	}

	public void setTotal_timeout(int total_timeout) {
		this.total_timeout = total_timeout;
	}

	public int getMax_size_k() {
		return max_size_k;
	}

	public void setMax_size_k(int max_size_k) {
		this.max_size_k = max_size_k;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public String getAuth_name() {
		return auth_name;
	}

	public void setAuth_name(String auth_name) {
		this.auth_name = auth_name;
	}

	public String getAuth_passwd() {
		return auth_passwd;
	}

	public void setAuth_passwd(String auth_passwd) {
		this.auth_passwd = auth_passwd;
	}

	public String getProxy_url() {
		return proxy_url;
	}

	public void setProxy_url(String proxy_url) {
		this.proxy_url = proxy_url;
	}

	public String getProxy_name() {
		return proxy_name;
	}

	public void setProxy_name(String proxy_name) {
		this.proxy_name = proxy_name;
	}

	public String getProxy_passwd() {
		return proxy_passwd;
	}

	public void setProxy_passwd(String proxy_passwd) {
		this.proxy_passwd = proxy_passwd;
	}

	public String getUseragent() {
		return useragent;
	}

	public void setUseragent(String useragent) {
		this.useragent = useragent;
	}

	public byte getPost_type() {
		return post_type;
	}

	public void setPost_type(byte post_type) {
		this.post_type = post_type;
	}

	public String getCa_file() {
		return ca_file;
	}

	public void setCa_file(String ca_file) {
		this.ca_file = ca_file;
	}

	public String getCert_file() {
		return cert_file;
	}

	public void setCert_file(String cert_file) {
		this.cert_file = cert_file;
	}

	public String getAdditional_headers() {
		return additional_headers;
	}

	public void setAdditional_headers(String additional_headers) {
		this.additional_headers = additional_headers;
	}

	/**
	 * Returns the live array, so edits to its slots reach getJobData. A replacement array needs at
	 * least ten non-null entries, because serialization loops over the fixed count and calls
	 * methods on each one.
	 */
	public HttpReqValueModel[] getValue_format() {
		return value_format;
	}

	public void setValue_format(HttpReqValueModel[] value_format) {
		this.value_format = value_format;
	}

	public byte getResult_eis() {
		return result_eis;
	}

	public void setResult_eis(byte result_eis) {
		this.result_eis = result_eis;
	}

	/**
	 * Accessor pair for former_output_implementation under a shorter name.
	 */
	public byte getOutput_implementation() {
		return former_output_implementation;
	}

	public void setOutput_implementation(byte output_implementation) {
		this.former_output_implementation = output_implementation;
	}
	
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * Returns the int field widened to long, while the setter takes an int.
	 */
	public long getCompile_flags() {
		return compile_flags;
	}

	public void setCompile_flags(int compile_flags) {
		this.compile_flags = compile_flags;
	}

	public long getExec_flags() {
		return exec_flags;
	}

	public void setExec_flags(int exec_flags) {
		this.exec_flags = exec_flags;
	}

	public HttpReqOutputModel[] getOutputs() {
		return outputs;
	}

	/**
	 * A replacement array needs at least four non-null entries, because getJobData reads each
	 * output by fixed index.
	 */
	public void setOutputs(HttpReqOutputModel[] outputs) {
		this.outputs = outputs;
	}

	public byte getTarget_count() {
		return target_count;
	}

	/**
	 * Stored as given; it is not checked against the eight target slots.
	 */
	public void setTarget_count(byte target_count) {
		this.target_count = target_count;
	}

	public HttpReqTargetModel[] getTargets() {
		return targets;
	}

	/**
	 * A replacement array needs at least eight non-null entries, because getJobData writes every
	 * target slot.
	 */
	public void setTargets(HttpReqTargetModel[] targets) {
		this.targets = targets;
	}

	public EIBAddressObject2 getObjEnable() {
		return objEnable;
	}

	public void setObjEnable(EIBAddressObject2 objEnable) {
		this.objEnable = objEnable;
	}

	public EIBAddressObject2 getObjInput() {
		return objInput;
	}

	public void setObjInput(EIBAddressObject2 objInput) {
		this.objInput = objInput;
	}

	public EIBAddressObject2[] getObjValue() {
		return objValue;
	}

	/**
	 * getJobData appends ten entries from this array by index, so a replacement array needs at
	 * least that many.
	 */
	public void setObjValue(EIBAddressObject2[] objValue) {
		this.objValue = objValue;
	}

	public EIBAddressObject2 getObjErrorTxt() {
		return objErrorTxt;
	}

	public void setObjErrorTxt(EIBAddressObject2 objErrorTxt) {
		this.objErrorTxt = objErrorTxt;
	}

	public EIBAddressObject2 getObjResult() {
		return objResult;
	}

	public void setObjResult(EIBAddressObject2 objResult) {
		this.objResult = objResult;
	}

	public EIBAddressObject2[] getObjOutput() {
		return objOutput;
	}

	/**
	 * getJobData appends all four entries of this array after the result object.
	 */
	public void setObjOutput(EIBAddressObject2[] objOutput) {
		this.objOutput = objOutput;
	}

}
