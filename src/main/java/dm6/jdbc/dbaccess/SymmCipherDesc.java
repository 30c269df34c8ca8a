/*
 * Decodes a numeric cipher identifier into what MsgSecurity.newCipher needs. That is the JCA
 * transformation string for Cipher.getInstance, the bare algorithm name for SecretKeySpec, the key
 * and IV lengths in bytes, and the separated algorithm type and work mode. All fields are computed
 * once in the constructor and only read afterwards.
 */
package dm6.jdbc.dbaccess;

class SymmCipherDesc {
	// Java默认填充类型。
	private static final String DEFAULT_PADDING_TYPE = "PKCS5Padding";

	// CFB、OFB工作模式用NoPadding。
	private static final String NO_PADDING_TYPE = "NoPadding";

	// 算法类型和工作模式，由algorithmID拆分得到。
	private int algorithmType = -1;
	private int work_mode = -1;

	// Java能看到的算法全名，例如：AES/CBC/PKCS5Padding，构造Cipher对象时用到这个名字。
	private String algorithmFullName = null;
	// 算法名称，例如：AES，构造密钥对象时用到这个名字。
	private String algorithmName = null;

	private int keyLength = -1;

	private int ivLength = -1;

	/**
	 * The two masks split algorithmID into an algorithm type and a work mode, which are then
	 * mapped separately.
	 */
	protected SymmCipherDesc(int algorithmID) {
		StringBuffer algorithmNameT = new StringBuffer();

		algorithmType = algorithmID & Const.ALGO_MASK;
		work_mode = algorithmID & Const.WORK_MODE_MASK;

		// 构建算法全名，密钥名称。
		switch (algorithmType) {
		case Const.DES:
			algorithmNameT.append("DES");
			keyLength = 8;
			ivLength = 8;
			break;
		case Const.DES3:
			algorithmNameT.append("DESEDE");
			keyLength = 16;
			ivLength = 8;
			break;
		case Const.AES128: // AES-16字节密钥
			algorithmNameT.append("AES");
			keyLength = 16;
			ivLength = 16;
			break;
		case Const.AES192: // AES-24字节密钥
			algorithmNameT.append("AES");
			keyLength = 24;
			ivLength = 16;
			break;
		case Const.AES256: // AES-32字节密钥
			algorithmNameT.append("AES");
			keyLength = 32;
			ivLength = 16;
			break;
		// RC4 sets no ivLength, so it stays -1, which getIV maps to an empty IV.
		case Const.RC4: // RC4-16字节密钥
			keyLength = 16;
			algorithmNameT.append("RC4");
			break;
		default:
			break;
		}

		algorithmName = algorithmNameT.toString();

		// RC4是流密码，不带工作模式和填充
		if(Const.RC4 == algorithmType) {
			algorithmFullName = algorithmNameT.toString();
			return;
		}

		algorithmNameT.append("/");

		// 设置工作模式。
		switch (work_mode) {
		case Const.ECB_MODE:
			algorithmNameT.append("ECB");
			algorithmNameT.append("/");
			algorithmNameT.append(DEFAULT_PADDING_TYPE);
			break;
		case Const.CBC_MODE:
			algorithmNameT.append("CBC");
			algorithmNameT.append("/");
			algorithmNameT.append(DEFAULT_PADDING_TYPE);
			break;
		// CFB and OFB run the block cipher as a stream, so no padding is used, while ECB and CBC
		// pad with PKCS5; for example AES with CBC yields AES/CBC/PKCS5Padding and DES3 with OFB
		// yields DESEDE/OFB/NoPadding.
		case Const.CFB_MODE:
			algorithmNameT.append("CFB");
			algorithmNameT.append("/");
			algorithmNameT.append(NO_PADDING_TYPE);
			break;
		case Const.OFB_MODE:
			algorithmNameT.append("OFB");
			algorithmNameT.append("/");
			algorithmNameT.append(NO_PADDING_TYPE);
			break;
		default:
			break;
		}

		algorithmFullName = algorithmNameT.toString();
	}

	/*
	 * <p> 获取对称算法全名，用于构造Cipher对象。
	 */
	protected String getAlgorithmFullName() {
		return algorithmFullName;
	}

	/*
	 * <p> 获取IV长度，用于构造IV对象。
	 */
	protected int getIvLength() {
		return ivLength;
	}

	/*
	 * <p> 返回对称算法子密钥的字节长度。
	 */
	protected int getKeyLength() {
		return keyLength;
	}

	/*
	 * <p> 获取对称算法名称，用于构造Key对象。
	 */
	protected String getAlgorithmName() {
		return algorithmName;
	}

	/*
	 * <p> 返回对称算法的工作模式。
	 */
	protected int getWork_mode() {
		return work_mode;
	}
	
	protected int getAlgorithmType() {
		return algorithmType;
	}
}
