package dm6.jdbc.dbaccess;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * 连接管理的Factory，其相关的类
 * 需要实现该接口。这些Factory负责连接的
 * 建立，连接错误处理
 * 
  */
public interface SocketFactory
{
    /**
     * 打开一个到指定主机和端口的socket链接
     *
     * @param host 主机名
     * @param port 端口名
     * @param timeout 连接的超时时间
     *
     * @exception SocketException            建立连接出现网络错误
     * @exception IOException                出现IO错误
     */
    public Socket connect(String host, String port, int timeout) throws SocketException, IOException;

    /**
     * 调用了这个函数，表明底层连接创建已经
     * 成功或者结束，在此函数中还可以抛出IO异常。
     * @exception SocketException 连接出现网络错误
     * @exception IOException 主机名连接出现错误
     */
    public Socket beforeHandshake() throws SocketException, IOException;

    /**
     * 调用这个函数标志着握手交换的结束
     * @exception SocketException 连接出现网络错误
     * @exception IOException 主机名连接出现错误
     */
    public Socket afterHandshake() throws SocketException, IOException;

}
