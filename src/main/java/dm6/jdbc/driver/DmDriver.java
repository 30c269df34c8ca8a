/*
 * Registers a JDBC driver for "jdbc:dm:" URLs and turns a URL plus caller properties into the
 * settings a DmdbConnection is built from. Loading the class registers one instance with
 * DriverManager and initialises the SQL parser that all instances share. connect, acceptsURL and
 * getPropertyInfo all go through parseURL, which returns null for a URL of another form. It
 * returns the merged properties otherwise. getPropertyInfo lists the supported keys with their
 * current or reported default values, for tools that build connection dialogs.
 */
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
	 * Static, so every DmDriver instance and any code reaching DmDriver.parser uses this one
	 * parser. The static block below sets it up once.
	 */
	public static Parser parser = new Parser();

	//Registers the driver and initialises the SQL parser
	static {
		// Runs once when the class is loaded, so Class.forName on this class is enough for
		// DriverManager.getConnection to find it. Exceptions are only printed, so the class still
		// loads if registration or parser setup fails.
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

		// A null result means the URL is not of the "jdbc:dm:" form. The JDBC contract asks for
		// null here rather than an exception, so that DriverManager can go on to the next
		// registered driver.
		if ((props = parseURL(url, info)) == null) 
		{
			return null;
		}
		
		//Parse the hostname, port and database
		String hostname = props.getProperty("host", "localhost"); // Default is local
		String port = props.getProperty("port",String.valueOf(Const.DEFAULTPORT));
		String dbName = props.getProperty("dbName", ""); //Default database
		String user = props.getProperty("user", "SYSDBA");  //Default user
		String pwd = props.getProperty("password", "");
		
		return new DmdbConnection(url,hostname,port,
				user, pwd, dbName, props);
	}

	public boolean acceptsURL(String url) throws SQLException {
		// Uses the same parsing as connect, with no caller properties, so it accepts exactly the
		// URLs that connect would not turn away with null.
		if (this.parseURL(url, null) != null)
			return true;
		else
			return false;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		// From here on info holds the parsed URL values, backed by the caller's properties. Each
		// entry below reports the current value of its key, or the default literal given when
		// neither source sets it.
		info = parseURL(url, info);

		DriverPropertyInfo host = new DriverPropertyInfo("host", info
				.getProperty("host"));
		host.required = true;
		host.description = res.getString("description.host");

		DriverPropertyInfo port = new DriverPropertyInfo("port", info
				.getProperty("port",String.valueOf(Const.DEFAULTPORT)));
		port.required = false;
		port.description = res.getString("desciption.port");

		DriverPropertyInfo dbName = new DriverPropertyInfo("dbName", info
				.getProperty("dbName"));
		dbName.required = false;
		dbName.description = res.getString("desciption.dbname");

		DriverPropertyInfo encoding = new DriverPropertyInfo("ENCODING", info
				.getProperty("ENCODING"));
		encoding.required = false;
		encoding.description = res.getString("desciption.encoding");

		DriverPropertyInfo user = new DriverPropertyInfo("user", info
				.getProperty("user"));
		user.required = true;
		user.description = res.getString("desciption.user");

		DriverPropertyInfo password = new DriverPropertyInfo("password", info
				.getProperty("password"));
		password.required = true;
		password.description = res.getString("desciption.pwd");
		
		//决定是否在必要的时候自动重新连接
		DriverPropertyInfo autoReconnect = new DriverPropertyInfo("autoReconnect",info
				.getProperty("autoReconnect", "false"));
		autoReconnect.required = false;
		// Lists the allowed values so that a tool can offer them as a choice instead of free text.
		autoReconnect.choices = new String[]{"true","false",};
		autoReconnect.description = res.getString("desciption.Reconnect.auto");
		
		//确定尝试重新连接的最大次数
		DriverPropertyInfo maxReconnects = new DriverPropertyInfo("maxReconnects",info
				.getProperty("maxReconnects", "3"));
		maxReconnects.required =false;
		maxReconnects.description = res.getString("desciption.Reconnect.max");
		
		//重新连接的时间间隔
		DriverPropertyInfo initialTimeout = new DriverPropertyInfo("initialTimeout",info
				.getProperty("initialTimeout", "2"));
		initialTimeout.required =false;
		initialTimeout.description = res.getString("desciption.time.reconnect");
		
		//连接建立成功后的socket超时时间
		DriverPropertyInfo socketTimeout = new DriverPropertyInfo("socketTimeout",info
				.getProperty("socketTimeout", "0"));
		socketTimeout.required =false;
		socketTimeout.description = res.getString("desciption.time.socket");
		//连接超时时间
		DriverPropertyInfo connectTimeout = new DriverPropertyInfo("connectTimeout",info
				.getProperty("connectTimeout", "0"));
		connectTimeout.required =false;
		connectTimeout.description = res.getString("desciption.time.connect");
		//重新连接主机前等待的秒数
		DriverPropertyInfo secondsBeforeRetryMaster = new DriverPropertyInfo("secondsBeforeRetryMaster",info
				.getProperty("secondsBeforeRetryMaster", "30"));
		secondsBeforeRetryMaster.required = false;
		secondsBeforeRetryMaster.description = res.getString("desciption.time.ReconnectSpace");
		//批量执行语句出错时是否继续执行
		DriverPropertyInfo continueBatchOnError = new DriverPropertyInfo("continueBatchOnError",info
				.getProperty("continueBatchOnError", "true"));
		continueBatchOnError.required = false;
		continueBatchOnError.description = res.getString("desciption.execute.continue");
		//是否要让驱动去扫过SQL语句然后去替换转义字符
		DriverPropertyInfo escapeProcess = new DriverPropertyInfo("escapeProcess",info
				.getProperty("escapeProcess", "true"));
		escapeProcess.required = false;
		escapeProcess.description = res.getString("desciption.esscape.process");
		//设置自动提交还是手动提交
		DriverPropertyInfo autoCommit = new DriverPropertyInfo("autoCommit",info
				.getProperty("autoCommit", "true"));
		autoCommit.required = false;
		autoCommit.description = res.getString("desciption.commit.auto");
		//设置查询结果返回的最大行数
		DriverPropertyInfo maxRows = new DriverPropertyInfo("maxRows",info
				.getProperty("maxRows", "0"));
		maxRows.required = false;
		maxRows.description = res.getString("desciption.rows.max");
		//设置向前取数的行数
		DriverPropertyInfo rowPrefetch = new DriverPropertyInfo("rowPrefetch",info
				.getProperty("rowPrefetch", "10"));
		rowPrefetch.required = false;
		rowPrefetch.description = res.getString("desciption.fetch.rowNum");
		//设置SSL模式中的工厂类
		DriverPropertyInfo sslFactory = new DriverPropertyInfo("SSLFactory",info
				.getProperty("SSLFactory", "default"));
		sslFactory.required = false;
		sslFactory.description = "SSLFactory的类名称";
		//设置SSL模式中的工厂类传递的参数
		DriverPropertyInfo sslFactoryArg = new DriverPropertyInfo("SSLFactoryarg",info
				.getProperty("SSLFactoryarg", "default"));
		sslFactoryArg.required = false;
		sslFactoryArg.description = "SSLFactory的参数列表";
		//设置lob字段的类型处理
		DriverPropertyInfo lobMode = new DriverPropertyInfo("LobMode",info
				.getProperty("LobMode", "1"));
		lobMode.required = false;
		lobMode.description = res.getString("desciption.lob.mode");
		//设置语句缓存池的大小
		DriverPropertyInfo stmtPoolSize = new DriverPropertyInfo("StmtPoolSize",info
				.getProperty("StmtPoolSize", "0"));
		stmtPoolSize.required = false;
		stmtPoolSize.description = res.getString("desciption.stmtPool.size");
		//设置列名是否忽略大小写
		DriverPropertyInfo ignoreCase = new DriverPropertyInfo("ignoreCase",info
				.getProperty("ignoreCase", "false"));
		ignoreCase.required = false;
		ignoreCase.description = res.getString("ignore column name case");
		//设置是否兼容oracle，默认不兼容
		DriverPropertyInfo comOra = new DriverPropertyInfo("comOra",info
				.getProperty("comOra", "false"));
		comOra.required = false;
		comOra.description = res.getString("compatible with oracle");
		//设置是否允许连接备机。默认不允许
		DriverPropertyInfo canConnStandby = new DriverPropertyInfo("canConnStandby",info
				.getProperty("canConnStandby", "false"));
		canConnStandby.required = false;
		canConnStandby.description = res.getString("if can connect to stand by server");
		//设置语句异常的信息级别
		DriverPropertyInfo infoLevel = new DriverPropertyInfo("infoLevel",info
				.getProperty("infoLevel", "1"));
		infoLevel.required = false;
		infoLevel.description = res.getString("if not throw statement exception");
		//设置自动提交时是否仍允许提交
		DriverPropertyInfo alwaysAllowCommit = new DriverPropertyInfo("alwayseAllowCommit",info
				.getProperty("alwayseAllowCommit", "true"));
		alwaysAllowCommit.required = false;
		alwaysAllowCommit.description = res.getString("Allow commit even if autocommit is true");
		//设置批量执行的方式
		DriverPropertyInfo batchType = new DriverPropertyInfo("batchType",info
				.getProperty("batchType", "1"));
		batchType.required = false;
		batchType.description = res.getString("");
		//设置PreparedStatement缓存的大小
		DriverPropertyInfo maxCachedPstmtSize = new DriverPropertyInfo("maxCachedPstmtSize",info
				.getProperty("maxCachedPstmtSize", "0"));
		maxCachedPstmtSize.required = false;
		maxCachedPstmtSize.description = res.getString("");
		//设置是否需要压缩发送的数据
		DriverPropertyInfo compress = new DriverPropertyInfo("compress",info
				.getProperty("compress", "false"));
		compress.required = false;
		compress.description = res.getString("");  
		// Tools show the entries in this array order.
		DriverPropertyInfo[] dpi = { host, port, dbName, encoding, user, password, autoReconnect,
				maxReconnects, initialTimeout, socketTimeout, connectTimeout, secondsBeforeRetryMaster,
				escapeProcess, continueBatchOnError, autoCommit, maxRows, rowPrefetch, sslFactory,
				sslFactoryArg, lobMode, stmtPoolSize, ignoreCase, comOra, canConnStandby, infoLevel,
				alwaysAllowCommit, batchType, maxCachedPstmtSize, compress };

		return dpi;
	}

	/**
	 * The reported driver version is fixed at 3.0 by these two constants.
	 */
	public int getMajorVersion() {
		return 3;
	}

	public int getMinorVersion() {
		return 0;
	}

	/**
	 * Always reports full JDBC compliance.
	 */
	public boolean jdbcCompliant() {
		return true;
	}

	/**
	 * Checks the URL against "jdbc:dm:" followed by "//", then optionally host, ":port" and
	 * "/dbName", with query parameters after "?". Returns null on any mismatch. Scheme and
	 * subprotocol are compared case-insensitively.
	 */
	public Properties parseURL(String url, Properties defaults) {
		// The caller's properties become defaults of a new object. Lookups fall back to them,
		// while values put here shadow them and leave the caller's object untouched.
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
			// The query string is cut off before the address is tokenised, so "&" and "=" never
			// reach the tokenizer below. For "k=v=w" only "v" is kept, because just the first two
			// "="-separated tokens are read.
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

				// A pair with an empty key or value, such as "debug" or "=x", is dropped. Kept
				// keys and values are trimmed.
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

		// Both slashes must follow "jdbc:dm:" directly. "jdbc:dm:h1" returns null, and so does
		// "jdbc:dm:/" because the second token stays empty.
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
		if (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token == null) {
				return null;
			}

			// The host between the first "[" and the first "]" is resolved through InetAddress,
			// and its numeric address is stored. The colons inside the brackets become separate
			// tokens, which the loop below skips. If resolution fails, the error is printed and
			// host stays unset, so connect falls back to localhost.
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

			// The token after ":" is stored as the port without any numeric check. A ":" at the
			// very end leaves the port unset.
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

			if (st.hasMoreTokens()) {
				return null;
			}
		}

		// Reached when nothing follows "//", or the URL ends right after the port. The result then
		// carries only what the query string and defaults supplied.
		return urlProps;
	}

	public java.util.logging.Logger getParentLogger()
			throws java.sql.SQLFeatureNotSupportedException {
		// Logging through java.util.logging is not offered. Callers always get
		// SQLFeatureNotSupportedException.
		throw new java.sql.SQLFeatureNotSupportedException();
	}
}
