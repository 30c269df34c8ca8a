/*
 * Carries the result of a Kerberos login. Auth.getAuthInfo builds it from the token returned by
 * GSSContext.initSecContext, then sets the user name to the principal's part before '@'.
 */
package dm6.jdbc.dbaccess;

/**
 * 
 * kerberos认证结果信息类
 *
 */
public class AuthInfo {
    private int out_buf_size = 0;
    private byte[] out_buf = null;
    private String userName = null;
    
    /**
     * Caches the array length once, here; setOut_buf leaves the size as it was.
     */
    public AuthInfo(byte[] out_buf){
    	this.out_buf = out_buf;
    	this.out_buf_size = out_buf.length;
    }
	public byte[] getOut_buf() {
		return out_buf;
	}
	public void setOut_buf(byte[] out_buf) {
		this.out_buf = out_buf;
	}
	public int getOut_buf_size() {
		return out_buf_size;
	}
	public void setOut_buf_size(int out_buf_size) {
		this.out_buf_size = out_buf_size;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
    
}
