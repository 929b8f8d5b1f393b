/*
 * Carries the two strings of a key-initialisation response, an encrypted key and an encrypted
 * sequence. It implements Serializable so it can go through Java serialization.
 */
package hk.com.quaroren.client.business.model;

import java.io.Serializable;

/**
 * 初始化密钥响应信息
 * 
 */
public class InitKeyResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String encryptedKey;// 加密密钥

	private String encryptedSequence;// 加密序列
	
	/**
	 * Both fields start as empty strings, so the getters return non-null values until a setter is
	 * given null.
	 */
	public InitKeyResponseData() {
		this.encryptedKey = "";
		this.encryptedSequence = "";
	}

	public String getEncryptedKey() {
		return encryptedKey;
	}

	public void setEncryptedKey(String encryptedKey) {
		this.encryptedKey = encryptedKey;
	}

	public String getEncryptedSequence() {
		return encryptedSequence;
	}

	public void setEncryptedSequence(String encryptedSequence) {
		this.encryptedSequence = encryptedSequence;
	}
}
