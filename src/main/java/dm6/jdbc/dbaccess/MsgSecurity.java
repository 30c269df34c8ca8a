/*
 * Supports the encrypted message channel by generating a client Diffie-Hellman key pair over a
 * fixed 512-bit prime. It combines the server's public key bytes with the client private exponent
 * into a fixed-width session key, and builds an initialised Cipher from a SymmCipherDesc and that
 * key. State is static and shared: newClientKeyPair fills p, g, the parameter spec and the
 * generator on first use. computeSessionKey reads p, so a key pair must be generated before a
 * session key is computed. bytes2Bn and bn2Bytes convert between unsigned big-endian bytes and
 * BigInteger for that step.
 */
package dm6.jdbc.dbaccess;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;

import javax.crypto.Cipher;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * <p> 实现数据库访问时消息的加解密功能。
 * 本类实现消息的加解密相关的函数：
 * 1、将服务端DH公钥的字节数组转成BigInteger，用于会话密钥的计算；
 * 2、将计算得到的会话密钥转成字节数组；
 * 3、初始化客户端密钥（生成DH密钥对）以及会话密钥计算函数；
 * 4、根据加密算法由对应长度的密钥构造Cipher实例。
 */
public final class MsgSecurity {
	/*
	 * <p> 依据加密算法构建IVparameter时的IV的内容，共32个字节，
	 * 大于每种加密算法IV长度（最大16），按照需求获取不同长度的内容。
	 */
	private static final byte[] DEFAULT_IV = {0x20, 0x21, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x2A, 0x2B, 0x2C, 0x2D, 0x2E,
			0x2F, 0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3A, 0x3B, 0x3C, 0x3D, 0x3E, 0x3F, 0x20};

	// 客户端生成DH密钥对用到的素数P，512位
	private static final String DHParaP = "C009D877BAF5FAF416B7F778E6115DCB90D65217DCC2F08A9DFCB5A192C593EBAB"
			+ "02929266B8DBFC2021039FDBD4B7FDE2B996E00008F57AE6EFB4ED3F17B6D3";
	// 客户端生成DH密钥对用到的生成元G，要和P匹配正确
	private static final String DHParaG = "5";
	
	// 客户端DH密钥对参数
	private static DHParameterSpec DHParaSpec = null;
	// 客户端DH密钥生成器
	private static KeyPairGenerator keyPairGenerator = null;
	//P,G的BigInteger形式
	private static BigInteger p = null;
	private static BigInteger g = null;
			
	/*
	 * <p> 创建指定长度的IV。
	 * 1、如果长度为-1，返回空字节；
	 * 2、长度大于0，从DEFAULT_IV取前ivLength个字节作为IV。
	 */
	private static IvParameterSpec getIV(int ivLength) {
		// -1 is the IV length a SymmCipherDesc keeps for RC4 or an unknown algorithm. A length
		// from 0 to 32 copies that many leading bytes of DEFAULT_IV, so every cipher with the same
		// IV length gets the same IV.
		if(-1 == ivLength) {
			return new IvParameterSpec(new byte[0]);
		}
		byte[] iv = new byte[ivLength];
		System.arraycopy(DEFAULT_IV, 0, iv, 0, ivLength);
		return new IvParameterSpec(iv);
	}
	
	/*
	 * <p> 用来将服务端DH公钥的字节数组转为正的BigInteger形式，方便计算 key ^ x mod p，
	 * 其中，x为客户端DH私钥，p为预设的素数。
	 */
	private static BigInteger bytes2Bn(byte[] bnBytesSrc) {
		byte[] bnBytesTo = null;
		
		if(bnBytesSrc == null)
			return null;
		
		// BigInteger(byte[]) reads two's complement, so a leading zero byte already marks the
		// value as non-negative and the array is used as is.
		if(bnBytesSrc[0] == 0) {
			//Java认为这个是正整数
			return new BigInteger(bnBytesSrc);
		}
		
		// 首字节前补0，保证按正整数解析
		int validBytesCount = bnBytesSrc.length + 1;
		bnBytesTo = new byte[validBytesCount];
		bnBytesTo[0] = 0;
		System.arraycopy(bnBytesSrc, 0, bnBytesTo, 1, validBytesCount-1);
		return new BigInteger(bnBytesTo);
	}
	
	/*
	 * <p>用来将BigInteger转为字节数组，方便外部调用：
	 * 1、去掉toByteArray()结果中表示符号的前导0字节；
	 * 2、如果不满64个字节，在首地址补0，使得长度为64。
	 */
	protected static byte[] bn2Bytes(BigInteger bn) {
		byte[] bnBytesSrc = null;
		byte[] bnBytesTemp= null;
		byte[] bnBytesTo  = null;
		int validBytesCount = 0;

		if(bn == null) {
			return null;
		}
		bnBytesSrc = bn.toByteArray();
		
		// toByteArray adds a leading zero byte only when the top bit of the magnitude is set, so a
		// first byte of zero here is that sign byte and is dropped; the value zero gives {0} and
		// becomes an empty magnitude, which the padding below turns into all zeros.
		if(bnBytesSrc[0]!=0) {
			//原始字节数组首字节不为0，直接使用
			bnBytesTemp = bnBytesSrc;
			validBytesCount = bnBytesTemp.length;
		}
		else {
			//去掉toByteArray()结果的首字节
			validBytesCount = bnBytesSrc.length - 1;
			bnBytesTemp = new byte[validBytesCount];
			System.arraycopy(bnBytesSrc, 1, bnBytesTemp, 0, validBytesCount);
		}
		
		// Short magnitudes are left-padded with zeros to Const.DH_KEY_LENGTH so the key has a
		// fixed width; a magnitude one byte short gets a single 0x00 at index 0 and is copied from
		// index 1. Longer ones are returned without truncation.
		if(Const.DH_KEY_LENGTH > validBytesCount) {
			//BigInteger去掉无效前导0后不够64字节，首地址补0
			int i = 0;
			bnBytesTo = new byte[Const.DH_KEY_LENGTH];
			for(i = 0; i < Const.DH_KEY_LENGTH - validBytesCount; i++) {
				bnBytesTo[i] = 0x00;
			}
			System.arraycopy(bnBytesTemp, 0, bnBytesTo, i, validBytesCount);
		}
		else {
			//BigInteger去掉无效前导0后长度不小于64字节
			bnBytesTo = bnBytesTemp;
		}
		return bnBytesTo;
	}

	/*
	 * <p>生成客户端密钥对。
	 */
	protected static KeyPair newClientKeyPair() {
		// The generator is built once and reused. If the DH algorithm or the parameters are
		// rejected it stays null, this call returns null, and the next call tries again.
		if(keyPairGenerator == null) {
			//p, g
			p = new BigInteger(DHParaP, 16);
			// G is parsed as hex like P; for the single digit 5 this equals decimal 5.
			g = new BigInteger(DHParaG, 16);
			
			DHParaSpec = new DHParameterSpec(p, g, 512);
			try {
				keyPairGenerator = KeyPairGenerator.getInstance("DH");
				keyPairGenerator.initialize(DHParaSpec);
			}catch(NoSuchAlgorithmException e) {
				keyPairGenerator = null;
			}catch(InvalidAlgorithmParameterException e) {
				keyPairGenerator = null;
			}
		}
		
		if(keyPairGenerator == null) {
			return null;
		}
		
		return keyPairGenerator.generateKeyPair();
	}
	
	/*
	 * <p> 计算会话密钥。
	 * 会话密钥 = serverPubKey ^ clientPrivKeyX mod p，
	 * 其中clientPrivKey为客户端DH私钥，serverPubKey为服务端DH公钥的字节数组，
	 * 结果转为字节数组返回。
	 */
	protected static byte[] computeSessionKey(PrivateKey clientPrivKey, byte[] serverPubKey) {
		BigInteger serverKeyX = bytes2Bn(serverPubKey);
		
		// The cast requires a DH private key such as one from newClientKeyPair; x is its private
		// exponent.
		BigInteger clientPrivKeyX = ((DHPrivateKey) clientPrivKey).getX();
		// p is the static prime set in newClientKeyPair; the result lies in [0, p) and is then
		// widened to the fixed byte length.
		BigInteger sessionKeyBN = serverKeyX.modPow(clientPrivKeyX, p);
		return bn2Bytes(sessionKeyBN);
	}
	
	/*
	 * <p>初始化对称加解密对象。
	 * 1、分配对象；
	 * 2、构造KeySpec；
	 * 3、初始化对象。
	 */
	protected static Cipher newCipher(int cipherMode, SymmCipherDesc cipherDesc, byte[] sessionKey) throws Exception {
		// Failures in provider lookup, key handling or init propagate to the caller as the
		// declared Exception.
		Cipher cipher = Cipher.getInstance(cipherDesc.getAlgorithmFullName());
		

		SecretKeySpec keySpec = new SecretKeySpec(sessionKey, cipherDesc.getAlgorithmName());
		
		//模式为ECB或算法为RC4时，不用初始化IV
		if(Const.ECB_MODE == cipherDesc.getWork_mode() || Const.RC4 == cipherDesc.getAlgorithmType()) {
			cipher.init(cipherMode, keySpec);
		}
		else {
			cipher.init(cipherMode, keySpec, getIV(cipherDesc.getIvLength()));
		}
		
		return cipher;
	}
}
