package de.evbelor.net.sftp;

import de.pelravan.globals.bmx.BMXPackets;
import de.evbelor.net.bmx.BMXConnection;
import de.evbelor.net.bmx.BMXListenerAdapter;

import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeyStorageBMX implements KeyStorageInterface {
	
	public static final boolean DEBUG = false;
	
	public static final int UID_ROOT = 0;
	public static final int UID_BT1 = 301;
	public static final int UID_BT2 = 302;
	public static final int UID_BT3 = 303;
	public static final int UID_BT4 = 304;
	
	
	private byte[] publicKey = null;
	private byte[] privateKey = null;
	
	private boolean privateAvailable = false;
	private boolean privateReceived = false;
	
	private boolean publicAvailable = false;
	private boolean publicReceived = false;
	
	
	private BMXKeyListener bmxKeyListener;
	
	private byte[] iv_idx = new byte[8];
	private byte[] key_idx = new byte[8];
	
	
	private BMXConnection con;
	
	private BMXListenerAdapter conListener;
	
	private int uid;
	private boolean skipResponseUid = false;
	
	
	public KeyStorageBMX(BMXConnection con, int uid) {
		this(con, uid, false);
	}
	
	public KeyStorageBMX(BMXConnection con, int uid, boolean skipResponseUid) {
		this.con = con;
		this.uid = uid;
		this.skipResponseUid = skipResponseUid;
	}


	@Override
	public String getUsername() {
		switch(uid) {
			case UID_ROOT:
				return "root";
			case UID_BT1:
				return "bt1";
			case UID_BT2:
				return "bt2";
			case UID_BT3:
				return "bt3";
			case UID_BT4:
				return "bt4";
			default:
				return null;
		}
	}
		
	@Override
	public void init(BMXKeyListener bmxKeyListener, boolean receivePublic, boolean receivePrivate) {
		this.bmxKeyListener = bmxKeyListener;
		
		// open a connection to evbeLor if necessary and possible
		if(!con.isConnected()) {
			con.openSocket(true);
		}
		
		// notify the listener if the connection could not be established
		if(!con.isConnected()) {
			bmxKeyListener.keyRequestingFailed("Unable to establish a BMX connection");
			
		} else {
		
			conListener = new BMXListenerAdapter() {
				@Override
				public void getCrypto(byte[] content) {
					receiveCrypto(content);
				}
			};
			con.addBMXListener(conListener);
				
			// create a new random byte array for the bf-request
			new Random().nextBytes(iv_idx);
			
			// send the requested bmx-crypto-requests
			if(receivePrivate) {
				con.sendPacket(BMXPackets.constructBMXCrypto(iv_idx, 1, uid));
			} else {
				privateReceived = true;
			}
			
			if(receivePublic) {
				con.sendPacket(BMXPackets.constructBMXCrypto(iv_idx, 2, uid));
			} else {
				publicReceived = true;
			}
		}
	}
	
	
	/**
	 * removes the listener 
	 */
	private void finishRequest() {
		con.removeBMXListener(conListener);
	}
	
	
	/**
	 * Decrypts a key from a BMX crypto response and notifies the listener.
	 * @param resp the received crypto packet
	 */
	private void receiveCrypto(byte[] resp) {
		
		int pos = 4;	// skip Algo
		
		// Mode
		int mode = (resp[pos+3] & 0xFF) << 24 | (resp[pos+2] & 0xFF) << 16 | (resp[pos+1] & 0xFF) << 8 | (resp[pos+0] & 0xFF);
		pos += 4;	
		
		// read the uid
		if(!skipResponseUid) {
			int resp_uid = (resp[pos+3] & 0xFF) << 24 | (resp[pos+2] & 0xFF) << 16 | (resp[pos+1] & 0xFF) << 8 | (resp[pos+0] & 0xFF);
			pos += 4;
			
			// check if received key is for the same uid we have send
			if(uid != resp_uid) {
				System.out.println("user id is not matching: "+uid+"!= "+resp_uid);
				return;
			}
		}
		
		// read the length of the key
		int length = (resp[pos+3] & 0xFF) << 24 | (resp[pos+2] & 0xFF) << 16 | (resp[pos+1] & 0xFF) << 8 | (resp[pos+0] & 0xFF);
		pos += 4;
		System.out.println("length: " + length);
		
		// check the length of the key
		if(length <= 0) {
			// the key is not available on evbeLor
			
			if(mode == 1) {
				privateReceived = true;
				bmxKeyListener.privateKeyReceived(false, "No key in evbeLor");
			} else {
			publicReceived = true;
			bmxKeyListener.publicKeyReceived(false, "No key in evbeLor");
			}
					
		} else {			
		
			// get the next iv-block from the response packet
			byte[] probe = new byte[256];
			System.arraycopy(resp, pos, probe, 0, 256);
						
			// get 8 key bytes from probe-iv-block
			key_idx[0] = probe[234];
			key_idx[1] = probe[73];
			key_idx[2] = probe[184];
			key_idx[3] = probe[32];
			key_idx[4] = probe[86];
			key_idx[5] = probe[36];
			key_idx[6] = probe[(0xFC) % (int)256];
			key_idx[7] = probe[(0xB1) % (int)256];
			
			pos += 256;
			
			// encrypted key
			byte[] encKey = new byte[length];
			System.arraycopy(resp, (resp.length-length), encKey, 0, length);
			
			
			try {
				// decryptor with given mode, key and iv
				Cipher cipher = Cipher.getInstance("Blowfish/CFB8/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key_idx, "Blowfish"), new IvParameterSpec(iv_idx));
				
				
				if(mode == 1) {
					// the key is a private key
					privateKey = cipher.doFinal(encKey);
					privateReceived = true;
					privateAvailable = true;
					bmxKeyListener.privateKeyReceived(true, null);
					
				} else {
					// the key is a public key
					publicKey = cipher.doFinal(encKey);
					publicReceived = true;
					publicAvailable = true;
					bmxKeyListener.publicKeyReceived(true, null);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
				
		// clean up and remove the BMXListener if the requests for private and public key are finished
		if(privateReceived && publicReceived) {
			finishRequest();
			bmxKeyListener.finishedReceivingKeys(privateAvailable, publicAvailable, this);
		}
	}
	

	@Override
	public byte[] getPrivateKey() {
		return privateKey;
	}

	@Override
	public byte[] getPublicKey() {
		return publicKey;
	}

	@Override
	public boolean privateAvailable() {
		return privateAvailable;
	}

	@Override
	public boolean publicAvailable() {
		return publicAvailable;
	}

}
