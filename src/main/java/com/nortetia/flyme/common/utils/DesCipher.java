/*
 * Wraps DES encryption around a key string given at construction. encrypt and decrypt turn text
 * into Base64 of the cipher bytes and back, and hand the cipher work to encryptBytes and
 * decryptBytes. The byte methods rebuild the SecretKey from the key string on every call and
 * rethrow any failure unchecked through sneakyThrow. The string methods instead catch the failure,
 * print it and return their input unchanged.
 */
package com.nortetia.flyme.common.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher {

	/**
	 * Used both for the plaintext bytes and for the Base64 text, so a string round-trips through
	 * encrypt and decrypt with the same characters.
	 */
	private static String charsetName = "UTF-8";
	private String desKey = "";

	public DesCipher(String encKey){
		desKey = encKey;
	}

	// 加密字符串数据
	public String encrypt(String content){		
		// Null or empty input is returned as is, and so is the input when any step fails, because
		// the catch leaves this initial value in place.
		String encryptedContent = content;
		if(content!=null && content.length()>0){
			try {
				byte[] encryptIn = encryptBytes(content.getBytes(charsetName));
				byte[] b64encoded = Base64.encode(encryptIn, Base64.DEFAULT);
				encryptedContent = new String(b64encoded, charsetName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return encryptedContent;
	}
	
	// 加密字节数据
	public byte[] encryptBytes(byte[] contentIn){
		byte[] encryptedBytes;
		try {
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			// These bytes use the platform default charset, not charsetName. DESKeySpec reads the
			// first 8 bytes and throws InvalidKeyException if fewer exist, so a 5-character ASCII
			// key fails here.
			byte[] keyBytes = this.desKey.getBytes();
			DESKeySpec deskeySpec = new DESKeySpec(keyBytes);
            SecretKey srcKey = keyFactory.generateSecret(deskeySpec);
	        
            // Plain "DES" leaves mode and padding to the provider; decryptBytes requests the same
            // name, which is what lets the two round-trip.
            Cipher cipher = Cipher.getInstance("DES");
	        // 用密匙初始化加密模式
	        cipher.init(Cipher.ENCRYPT_MODE, srcKey);
	        encryptedBytes = cipher.doFinal(contentIn);
			
		} catch (Exception e) {
			// The checked exception leaves unchanged, without being wrapped, even though the
			// signature declares none.
			throw DesCipher.<RuntimeException>sneakyThrow(e);
		}
		return encryptedBytes;
	}
	
	// 解密字符串
	public String decrypt(String content){
		String decrpytedContent = content;
		if(content!=null && content.length()>0){
			try {
				// Reverses encrypt step by step: Base64 decode, DES decrypt, then UTF-8 decode.
				byte[] decryptIn = decryptBytes(Base64.decode(content, Base64.DEFAULT));
				decrpytedContent = new String(decryptIn, charsetName);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		    
		return decrpytedContent;					
	}
	
	// 解密字节数据
	public byte[] decryptBytes(byte[] contentIn){
		byte[] decrpytedBytes;
		try {
			// 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			byte[] keyBytes = this.desKey.getBytes();
			DESKeySpec deskeySpec = new DESKeySpec(keyBytes);
            SecretKey srcKey = keyFactory.generateSecret(deskeySpec);
	        
            Cipher cipher = Cipher.getInstance("DES");
	        // 用密匙初始化解密模式
	        cipher.init(Cipher.DECRYPT_MODE, srcKey);
            decrpytedBytes = cipher.doFinal(contentIn);
			
		} catch (Exception e) {
			throw DesCipher.<RuntimeException>sneakyThrow(e);
		}
		 
		return decrpytedBytes;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original Throwable is thrown as is. The
		// RuntimeException return type only lets callers write "throw" so the compiler sees the
		// path end.
		throw (T) thrown;
	}
	
}
