package dm6.jdbc.driver;

import dm6.jdbc.byacc.Parser;
import dm6.jdbc.dbaccess.Const;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class DmDriver implements Driver {

	/**
	 * Shared by every connection. It is initialised only once, in the static block below.
	 */
	public static Parser parser = new Parser();

	//Registers the driver and initialises the SQL parser
	static {
		// A failure in registration or parser setup is only printed. The class still loads, so the
		// first sign of trouble comes later, when no driver is found or the parser is used.
		try {
			DriverManager.registerDriver(new DmDriver());
			parser.parser_init();
			parser.initParser();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private final ResourceBundle res = Const.res;

	public DmDriver() {
	}

	public Connection connect(String url, Properties info)
			throws SQLException {

		Properties props = null;

		// A null result tells DriverManager this URL belongs to another driver, so it can try the
		// next registered one.
		if ((props = parseURL(url, info)) == null) 
		{
			return null;
		}
		
		//Parse the hostname, port and database
		String hostname = props.getProperty("host", "localhost"); // Default is local
		// Used when the URL names no port and neither does info. parseURL already stores "12345"
		// when nothing follows the host.
		String port = props.getProperty("port",String.valueOf(Const.DEFAULTPORT));
		String dbName = props.getProperty("dbName", ""); //Default database
		String user = props.getProperty("user", "SYSDBA");  //Default user
		String pwd = props.getProperty("password", "");
		
		DmdbConnection conn = new DmdbConnection(url,hostname,port,
				user, pwd, dbName, props);
		return conn;
	}

	public boolean acceptsURL(String url) throws SQLException {
		if (this.parseURL(url, null) != null)
			return true;
		else
			return false;
	}

	/**
	 * Lists the connection options a tool can show. Each entry pairs a key, its current or default
	 * value, and a description from the resource bundle.
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		info = parseURL(url, info);

		DriverPropertyInfo str = new DriverPropertyInfo("host", info
				.getProperty("host"));
		str.required = true;
		str.description = res.getString("description.host");

		DriverPropertyInfo str1 = new DriverPropertyInfo("port", info
				.getProperty("port",String.valueOf(Const.DEFAULTPORT)));
		str1.required = false;
		str1.description = res.getString("desciption.port");

		DriverPropertyInfo str2 = new DriverPropertyInfo("dbName", info
				.getProperty("dbName"));
		str2.required = false;
		str2.description = res.getString("desciption.dbname");

		DriverPropertyInfo str3 = new DriverPropertyInfo("ENCODING", info
				.getProperty("ENCODING"));
		str3.required = false;
		str3.description = res.getString("desciption.encoding");

		DriverPropertyInfo str4 = new DriverPropertyInfo("user", info
				.getProperty("user"));
		str4.required = true;
		str4.description = res.getString("desciption.user");

		DriverPropertyInfo str5 = new DriverPropertyInfo("password", info
				.getProperty("password"));
		str5.required = true;
		str5.description = res.getString("desciption.pwd");
		
		//决定是否在必要的时候自动重新连接
		DriverPropertyInfo str6 = new DriverPropertyInfo("autoReconnect",info
				.getProperty("autoReconnect", "false"));
		str6.required = false;
		str6.choices = new String[]{"true","false",};
		str6.description = res.getString("desciption.Reconnect.auto");
		
		//确定尝试重新连接的最大次数
		DriverPropertyInfo str7 = new DriverPropertyInfo("maxReconnects",info
				.getProperty("maxReconnects", "3"));
		str7.required =false;
		str7.description = res.getString("desciption.Reconnect.max");
		
		//重新连接的时间间隔
		DriverPropertyInfo str8 = new DriverPropertyInfo("initialTimeout",info
				.getProperty("initialTimeout", "2"));
		str8.required =false;
		str8.description = res.getString("desciption.time.reconnect");
		
		//连接建立成功后的socket超时时间
		DriverPropertyInfo str9 = new DriverPropertyInfo("socketTimeout",info
				.getProperty("socketTimeout", "0"));
		str9.required =false;
		str9.description = res.getString("desciption.time.socket");
		//连接超时时间
		DriverPropertyInfo str10 = new DriverPropertyInfo("connectTimeout",info
				.getProperty("connectTimeout", "0"));
		str10.required =false;
		str10.description = res.getString("desciption.time.connect");
		//重新连接主机前等待的秒数
		DriverPropertyInfo str11 = new DriverPropertyInfo("secondsBeforeRetryMaster",info
				.getProperty("secondsBeforeRetryMaster", "30"));
		str11.required = false;
		str11.description = res.getString("desciption.time.ReconnectSpace");
		//批量执行语句出错时是否继续执行
		DriverPropertyInfo str12 = new DriverPropertyInfo("continueBatchOnError",info
				.getProperty("continueBatchOnError", "true"));
		str12.required = false;
		str12.description = res.getString("desciption.execute.continue");
		//是否要让驱动去扫过SQL语句然后去替换转义字符
		DriverPropertyInfo str13 = new DriverPropertyInfo("escapeProcess",info
				.getProperty("escapeProcess", "true"));
		str13.required = false;
		str13.description = res.getString("desciption.esscape.process");
		//设置自动提交还是手动提交
		DriverPropertyInfo str14 = new DriverPropertyInfo("autoCommit",info
				.getProperty("autoCommit", "true"));
		str14.required = false;
		str14.description = res.getString("desciption.commit.auto");
		//设置查询结果返回的最大行数
		DriverPropertyInfo str15 = new DriverPropertyInfo("maxRows",info
				.getProperty("maxRows", "0"));
		str15.required = false;
		str15.description = res.getString("desciption.rows.max");
		//设置向前取数的行数
		DriverPropertyInfo str16 = new DriverPropertyInfo("rowPrefetch",info
				.getProperty("rowPrefetch", "10"));
		str16.required = false;
		str16.description = res.getString("desciption.fetch.rowNum");
		//设置SSL模式中的工厂类
		DriverPropertyInfo str17 = new DriverPropertyInfo("SSLFactory",info
				.getProperty("SSLFactory", "default"));
		str17.required = false;
		str17.description = "SSLFactory的类名称";
		//设置SSL模式中的工厂类传递的参数
		DriverPropertyInfo str18 = new DriverPropertyInfo("SSLFactoryarg",info
				.getProperty("SSLFactoryarg", "default"));
		str18.required = false;
		str18.description = "SSLFactory的参数列表";
		//设置lob字段的类型处理
		DriverPropertyInfo str19 = new DriverPropertyInfo("LobMode",info
				.getProperty("LobMode", "1"));
		str19.required = false;
		str19.description = res.getString("desciption.lob.mode");
		//设置语句缓存池的大小
		DriverPropertyInfo str20 = new DriverPropertyInfo("StmtPoolSize",info
				.getProperty("StmtPoolSize", "0"));
		str20.required = false;
		str20.description = res.getString("desciption.stmtPool.size");
		//设置列名是否忽略大小写
		DriverPropertyInfo str21 = new DriverPropertyInfo("ignoreCase",info
				.getProperty("ignoreCase", "false"));
		str21.required = false;
		str21.description = res.getString("ignore column name case");
		//设置是否兼容oracle，默认不兼容
		DriverPropertyInfo str22 = new DriverPropertyInfo("comOra",info
				.getProperty("comOra", "false"));
		str22.required = false;
		str22.description = res.getString("compatible with oracle");
		//设置是否允许连接备机。默认不允许
		DriverPropertyInfo str23 = new DriverPropertyInfo("canConnStandby",info
				.getProperty("canConnStandby", "false"));
		str23.required = false;
		str23.description = res.getString("if can connect to stand by server");
		//设置语句异常的信息级别
		DriverPropertyInfo str24 = new DriverPropertyInfo("infoLevel",info
				.getProperty("infoLevel", "1"));
		str24.required = false;
		str24.description = res.getString("if not throw statement exception");
		//设置自动提交时是否仍允许提交
		DriverPropertyInfo str25 = new DriverPropertyInfo("alwayseAllowCommit",info
				.getProperty("alwayseAllowCommit", "true"));
		str25.required = false;
		str25.description = res.getString("Allow commit even if autocommit is true");
		//设置批量执行的方式
		DriverPropertyInfo str26 = new DriverPropertyInfo("batchType",info
				.getProperty("batchType", "1"));
		str26.required = false;
		str26.description = res.getString("");
		//设置PreparedStatement缓存的大小
		DriverPropertyInfo str27 = new DriverPropertyInfo("maxCachedPstmtSize",info
				.getProperty("maxCachedPstmtSize", "0"));
		str27.required = false;
		str27.description = res.getString("");
		//设置是否需要压缩发送的数据
		DriverPropertyInfo str28 = new DriverPropertyInfo("compress",info
				.getProperty("compress", "false"));
		str28.required = false;
		str28.description = res.getString("");  
		DriverPropertyInfo[] dpi = { str, str1, str2, str3, str4, str5,str6,str7,
				str8,str9,str10,str11,str13,str12, str14,str15,str16,str17,str18,str19,
				str20,str21,str22,str23,str24, str25, str26,str27,str28 };

		return dpi;
	}

	public int getMajorVersion() {
		return 3;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return true;
	}

	/**
	 * Returns null when the URL is not a jdbc:dm URL. Otherwise it returns properties with
	 * lowercase keys "host", "port" and "dbName" plus any query pairs. The defaults object is only
	 * consulted on lookup; its entries are not copied into the result.
	 */
	public Properties parseURL(String url, Properties defaults) {
		Properties urlProps = new Properties(defaults);
		if (url == null)
			return null;

		//Determine if there is any parameter and parse it, for example:
		//urls="jdbc:dm://localhost:5236/1W2345?SSL_KeyStore=keystore.jks&SSL_Mode=double"
		//Property
		//Key="SSL_KeyStore" ;   Value="keystore.jks"
		//Key="SSL_Mode"     ;   Value="double"
		int paramIdx = url.indexOf("?");
		if (paramIdx != -1) {
			// Query pairs are cut off before the address is tokenized, so a ':' or '/' inside a
			// value cannot upset the host, port and database parsing.
			String paramstring = url.substring(paramIdx + 1, url.length());
			url = url.substring(0, paramIdx);

			StringTokenizer queryParams = new StringTokenizer(paramstring, "&");
			while (queryParams.hasMoreTokens()) {

				//分割键值对
				StringTokenizer vp = new StringTokenizer(queryParams
						.nextToken(), "=");
				String param = "";
				if (vp.hasMoreTokens()) {
					param = vp.nextToken();
				}
				String value = "";
				if (vp.hasMoreTokens()) {
					value = vp.nextToken();
				}

				if (value.length() > 0 && param.length() > 0) {
					urlProps.put(param.trim(), value.trim());
				}
			}
		}

		StringTokenizer st = new StringTokenizer(url, ":/[]", true);
		if (!st.hasMoreTokens()) {
			return null;
		}
		String protocol = st.nextToken();
		if (protocol == null) {
			return null;
		}
		if (!protocol.equalsIgnoreCase("jdbc")) {
			return null;
		}
		if (!st.hasMoreTokens()) {
			return null;
		}
		String colon = st.nextToken();
		if (colon == null) {
			return null;
		}
		if (!colon.equals(":")) {
			return null;
		}

		if (!st.hasMoreTokens()) {
			return null;
		}
		String subprotocol = st.nextToken();
		if (subprotocol == null) {
			return null;
		}
		if (!subprotocol.equalsIgnoreCase("dm")) {
			return null;
		}
		String colon1;
		if (st.hasMoreTokens()) {
			colon1 = st.nextToken();
			if (colon1 == null) {
				return null;
			}
			if (!colon1.equals(":")) {
				return null;
			}
		} else
			return null;

		// Exactly two '/' tokens must follow "jdbc:dm:".
		String four;
		if (st.hasMoreTokens()) {
			four = st.nextToken();
			String five = "";
			if (st.hasMoreTokens()) {
				five = st.nextToken();
			}
			if (four == null || five == null) {
				return null;
			}
			if (!four.equals("/") || !five.equals("/")) {
				return null;
			}
		} else
			return null;

		String token;
		// A URL that ends right after "//" is accepted with no host or port. connect then falls
		// back to "localhost" and 12345.
		if (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token == null) {
				return null;
			}

			// A bracketed host (an IPv6 literal such as [::1]) contains ':' characters that the
			// tokenizer has already split. So the address is cut from the raw URL between the
			// first '[' and ']', and the tokens up to ']' are skipped. If it cannot be resolved,
			// the error is printed and no host is stored.
			if (token.equals("[")) {
				int left=url.indexOf("[");
				int right=url.indexOf("]");
				String address=url.substring(left+1, right);
				try {
					InetAddress inetaddress=InetAddress.getByName(address);
					address=inetaddress.getHostAddress();
					urlProps.put("host",address.trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
						
				while ((st.hasMoreTokens()) && (!(token = st.nextToken()).equals("]"))) {
						;
				}

				if (!st.hasMoreTokens()) {
					urlProps.put("port", "12345");
					return urlProps;
				}
				token = st.nextToken();
			} else if ((!(token.equals(":"))) && (!(token.equals("/")))) { 
					urlProps.put("host", token.trim());				
					if (!st.hasMoreTokens()) {
						urlProps.put("port", "12345");
						return urlProps;
					}

					token = st.nextToken();
			}

			// The port is stored as written, with no numeric check. A trailing ':' with nothing
			// after it stores no port.
			if ((token.equals(":")) && (st.hasMoreTokens())) {
				token = st.nextToken();
				urlProps.put("port", token.trim());

				if (st.hasMoreTokens()) {
					token = st.nextToken();
				}
			}

			if (token.equals("/")) {
				if (st.hasMoreTokens()) {
					token = st.nextToken();
					urlProps.put("dbName", token.trim());

					if (st.hasMoreTokens()) {
						return null;
					}

					return urlProps;
				}
				urlProps.put("dbName", "");
				return urlProps;
			}

			// Leftover tokens that form neither a port nor a database part reject the URL.
			if (st.hasMoreTokens()) {
				return null;
			}
		}

		return urlProps;
	}

	public java.util.logging.Logger getParentLogger()
			throws java.sql.SQLFeatureNotSupportedException {
		throw new java.sql.SQLFeatureNotSupportedException();
	}
}
