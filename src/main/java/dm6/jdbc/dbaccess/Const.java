/*
 * Collects the numeric constants the driver shares: command codes sent to the server, result and
 * error codes read back, byte sizes of server data types, and byte offsets into the message
 * header, login, describe-item and record layouts. It also holds bit masks for compression,
 * encryption and cipher selection, XA request types and a resource bundle for localized text. Most
 * offsets are built by adding a field's size to the offset before it, so a wrong size constant
 * shifts every later offset in that chain. Auth reads KERBEROS_AUTH to choose its mechanism.
 */
package dm6.jdbc.dbaccess;

import java.util.ResourceBundle;

/**
 * Every field except res is a compile-time constant. javac copies each such value into the classes
 * that use it, so changing one means recompiling all of them, and reading one never initializes
 * this class. Reading res does initialize it, which runs ResourceBundle.getBundle; if that bundle
 * is not on the classpath it throws MissingResourceException, which reaches the caller as
 * ExceptionInInitializerError.
 */
public class Const {

    public static final int DEFAULTPORT = 12345; // 默认server端监听端口

    // 预留给数据库通信的保留字段长度
    public static final int DM_FIX_MSG_LEN = 512;

    // 与数据库相关的定义
    public static final int NAMELEN = 128;

    public static final int DM_PAGE_SIZE = 4096;

    /**
     * 1024 * 1024 is computed at compile time as 1,048,576 bytes.
     */
    public static final int TUPLE_BUF_LEN = 1024 * 1024;

    // buffer size when communicate with server
    public static final int MSG_MAX_LEN = 32768;


    /**
     * Four packets of 8192 bytes make exactly MSG_MAX_LEN: 8192 × 4 = 32768.
     */
    public static final int NET_PACKET_SIZE = 8192;
    public static final int MAX_METADATA_LEN = 32320;

    public static final int MAX_STMT_NUM = 2000;
    public static final int MAX_CONNECT_NUM = 256;

    public static final int DES_MSG_MAX_ERR_LEN = 512;

    public static final int MAXCOLUMNINORDERBY = 64;
    public static final int MAXCOLUMNSINGROUPBY = 64;
    public static final int DM_MAX_BLOB_LEN_PER_MSG = 16000;
    /**
     * 0x800 is the single bit 11 (2048), so it can be set or tested with OR and AND without
     * touching other bits of the same word.
     */
    public static final int MSG_AUTO_COMMIT_MSK    = 0x800;  //提交方式，自动提交
    public static final byte MSG_AUTO_COMMIT_FLAG   = 'x';
    public static final byte RET_AUTO_COMMIT_FLAG   = 'g';

    // command codes sent from client to server
    public static final int CMD_IS_SERVER_ACTIVE = 0;
    /**
     * Codes 1 through 28 run without gaps, but the list then resumes at 33, and 45 and 51 are not
     * assigned in this class. Adding one to the largest value is not a way to find a free code.
     */
    public static final int CMD_LOGIN  = 1;
    public static final int CMD_LOGOUT = 2;
    public static final int CMD_STMT_ALLOCATE = 3;
    public static final int CMD_STMT_FREE     = 4;
    public static final int CMD_PREPARE       = 5;
    public static final int CMD_EXECUTE       = 6;
    public static final int CMD_FETCH         = 7;
    public static final int CMD_COMMIT        = 8;
    public static final int CMD_ROLLBACK      = 9;
    public static final int CMD_GET_SQLSATE   = 10;
    public static final int CMD_CANCLE        = 11;
    public static final int CMD_POSITION      = 12;
    public static final int CMD_UNPREPARE      = 13;
    public static final int CMD_PUT_DATA       = 14;
    public static final int CMD_GET_DATA       = 15;
    public static final int CMD_CREATE_BLOB      = 16;
    public static final int CMD_CLOSE_STMT      = 17;
    public static final int CMD_TIME_OUT        = 18;
    public static final int CMD_CURSOR_PREPARE  = 19;
    public static final int CMD_CURSOR_EXECUTE  = 20;

    public static final int CMD_EXPLAIN = 21;

    public static final int CMD_PLAN_START = 22;
    public static final int CMD_PLAN_ADD_ERRCODES = 23;
    public static final int CMD_PLAN_DEL_ERRCODES = 24;

    public static final int CMD_PUT_SUBSTR   = 25;
    public static final int CMD_GET_SUBSTR   = 26;

    // for cursor positioned update.
    public static final int CMD_CURSOR_SET_NAME   = 27;

    // cursor position
public static final int CMD_GET_ROW_NUM = 28;

    public static final int CMD_BLOB_SET_BYTES = 33;
    public static final int CMD_TEXT_GET_LEN = 34;
    public static final int CMD_TEXT_GET_SUB_STR = 35;
    public static final int CMD_TEXT_SET_STR = 36;
    public static final int CMD_BLOB_TRUNCATE = 37;
    public static final int CMD_TEXT_TRUNCATE = 38;
    public static final int CMD_BLOB_GET_LEN = 39;
    public static final int CMD_BLOB_GET_SUB_STR = 40;
    public static final int CMD_BULK_INSERT = 41;
    public static final int CMD_DUPLICATE_BULK_INSERT = 42;
    public static final int CMD_DESCRIBE_DTYPE = 43;

    public static final int CMD_MORE_RESULT =     44;
    public static final int CMD_PREPARE_EX  =     46;

    public static final int CMD_SET_BCP     = 47;
    public static final int CMD_BCP_INSERT  = 48;
    public static final int CMD_CLR_BCP     = 49;
    public static final int CMD_RESET_SESS  = 50;

    public static final int CMD_BLOB_SET_BYTES_NEW = 52;
    public static final int CMD_TEXT_GET_LEN_NEW = 53;
    public static final int CMD_TEXT_GET_SUB_STR_NEW = 54;
    public static final int CMD_TEXT_SET_STR_NEW = 55;
    public static final int CMD_BLOB_TRUNCATE_NEW = 56;
    public static final int CMD_TEXT_TRUNCATE_NEW = 57;
    public static final int CMD_BLOB_GET_LEN_NEW = 58;
    public static final int CMD_BLOB_GET_SUB_STR_NEW = 59;

    // for XA
    public static final int CMD_CHK_TRX     = 0x6a;
    /**
     * In decimal these are 106 and 60, and the three codes below are 108, 109 and 110.
     */
    public static final int CMD_XA          = 0x3c;

    public static final int CMD_SYNC_SUSP_TRX = 0x6c;
    public static final int CMD_SYNC_HEUR_COMMIT = 0x6d;
    public static final int CMD_SYNC_HEUR_ROLLBACK = 0x6e;

    public static final int CMD_STARTUP    = 200;

    // CMD_SET_COMPRESS exchange compress type
    public static final int CMD_SET_APP_NAME              = 209;
    public static final int CMD_SET_COMPRESS              = 210;

    // flags for return msg
    public static final int RET_BASE = 127;
    /**
     * The result codes in this block start at 128, one above RET_BASE, and climb to 208. The
     * numbers 153, 156, 163–164, 166, 168–177 and 179–186 are skipped.
     */
    public static final int RET_DDL_CDB = 128;
    public static final int RET_DDL_CTAB = 129;
    public static final int RET_DDL_DTAB = 130;
    public static final int RET_DDL_CVIEW = 131;
    public static final int RET_DDL_DVIEW = 132;
    public static final int RET_DDL_CIND = 133;
    public static final int RET_DDL_DIND = 134;
    public static final int RET_DDL_CUSR = 135;
    public static final int RET_DDL_DUSR = 136;
    public static final int RET_DDL_CROL = 137;
    public static final int RET_DDL_DROL = 138;
    public static final int RET_DDL_DROP = 139;
    public static final int RET_DDL_ALTDB = 140;
    public static final int RET_DDL_ALTUSR = 141;
    public static final int RET_DDL_CFUNC = 142;
    public static final int RET_DDL_CPROC = 143;
    public static final int RET_DDL_GRANT = 144;
    public static final int RET_DDL_REVOKE = 145;
    public static final int RET_DDL_ALTTAB = 146;
    public static final int RET_COMMIT     = 147;
    public static final int RET_ROLLBACK   = 148;
    public static final int RET_EXPLAIN = 149;
    public static final int RET_SET_TRAN = 150;
    public static final int RET_SAVEPNT    = 151;
    public static final int RET_SET_CURDB    = 152;

    public static final int RET_LOCK_TAB = 154;

    public static final int RET_DDL_AUDIT = 155;

    public static final int RET_DML_INSERT = 157;
    public static final int RET_DML_DELETE = 158;
    public static final int RET_DML_UPDATE = 159;
    public static final int RET_DML_SELECT = 160;
    public static final int RET_DML_SELECT_INTO = 161;
    public static final int RET_DML_CALL = 162;
    public static final int RET_NEED_DATA = 165;
    public static final int RET_FETCH_NOT_OVER = 167;
    public static final int RET_EXEC_PROC = 178;

    // For {update-count}
    public static final int RET_SIMPLE   = 187;
    public static final int RET_DDL_CSCHEMA = 188;
    public static final int RET_PLAN_ERRCODE = 189;
    public static final int RET_DDL_ALTTRIG = 190;

   public static final int RET_DDL_DROP_TABLE = 191;
   public static final int RET_DDL_DROP_INDEX = 192;
   public static final int RET_DDL_DROP_VIEW = 193;

   public static final int RET_DML_TRCT = 194;

   // 识别identity_insert情况
   public static final int RET_SET_IDENTINS = 195;

   public static final int RET_DDL_CSEQ = 196;

public static final int RET_DML_CURSOR_DECLARE = 197;
public static final int RET_DML_CURSOR_OPEN = 198;
public static final int RET_DML_CURSOR_CLOSE = 199;
public static final int RET_DML_CURSOR_UPDATE = 200;
public static final int RET_DML_CURSOR_DELETE = 201;
public static final int RET_DML_CURSOR_FETCH = 202;
public static final int RET_DML_CURSOR_SEEK = 203;

    public static final int RET_DDL_CLGN = 204;
    public static final int RET_DDL_ALTLGN = 205;

    // add type of constraint
    public static final int RET_DDL_CCONIND = 206;
    public static final int RET_DDL_DCONIND = 207;
    public static final int RET_DDL_ALTCONIND = 208;

    // size of byte types
    public static final int BYTE_SIZE = 1;         // ( for byte type)
    public static final int USINT_SIZE = 2;        // ( for unsigned short int type)
    public static final int ULINT_SIZE = 4;        // ( for unsigned long int type)
    public static final int DMBOOL_SIZE = 4;       // ( for BOOL type)
    public static final int DDWORD_SIZE = 8;       // ( for DDWORD type)
    public static final int TIME_SIZE = 12;        // ( for DATETIME type)
    public static final int LINT64_SIZE = 8;       // ( for 64-bit integer type)
    public static final int DEC_SIZE = 64;
    public static final int REC3_ROWID_SIZE = 5;   // ( for ROWID)
    public static final int IYM_SIZE = 12;          // (for INTERVAL YEAR TO MONTH type)
    public static final int IDT_SIZE = 24;          // (for INTERVAL DAY TO SECOND type)
    public static final int DATA_BLOB_LEN = 18;    // ( for BLOB value)
    public static final int DATA_TEXT_LEN = 18;    // ( for TEXT value)

    // Unified message transmit descriptor
    public static final int MSG_HEAD_RESERVED_SIZE = 20;
    /**
     * The first four offsets are literals: a 4-byte statement id at 0, the 2-byte command at 4, a
     * 4-byte length at 6 and the column count at 10. From PARANUM on, each offset is the previous
     * one plus that field's size.
     */
    public static final int MSG_HEAD_STMTID        = 0;
    public static final int MSG_HEAD_CMD           = 4;
    public static final int MSG_HEAD_LEN           = 6;
    public static final int MSG_HEAD_COLNUM        = 10;
    public static final int MSG_HEAD_PARANUM       = MSG_HEAD_COLNUM + Const.USINT_SIZE;
    public static final int MSG_HEAD_ROWNUM        = MSG_HEAD_PARANUM + Const.USINT_SIZE;
    /**
     * ROWNUM is DDWORD_SIZE (8) wide, so SQLCODE lands at 14 + 8 = 22, EXEC at 26, CURPOS at 30
     * and CRC at 38.
     */
    public static final int MSG_HEAD_SQLCODE       = MSG_HEAD_ROWNUM + Const.DDWORD_SIZE;
    public static final int MSG_HEAD_EXEC          = MSG_HEAD_SQLCODE + Const.ULINT_SIZE;
    public static final int MSG_HEAD_CURPOS        = MSG_HEAD_EXEC + Const.ULINT_SIZE;
    public static final int MSG_HEAD_CRC           = MSG_HEAD_CURPOS + Const.DDWORD_SIZE;
    //COMP_TYPE:1字节 其低三位用于压缩标记
    public static final int MSG_HEAD_COMP_TYPE     = Const.MSG_HEAD_CRC + Const.BYTE_SIZE;

    // 解压后的实际长度
    public static final int MSG_HEAD_REAL_LEN       = Const.MSG_HEAD_CRC + Const.USINT_SIZE;
    public static final int MSG_HEAD_RESERVED   = MSG_HEAD_REAL_LEN + Const.ULINT_SIZE;
    /**
     * Adds the 20 reserved bytes to 44, giving a 64-byte header.
     */
    public static final int MSG_HEAD_SIZE      = MSG_HEAD_RESERVED + Const.MSG_HEAD_RESERVED_SIZE;

    //  COMP_TYPE:1字节 其低三位用于压缩标记
    public static final int MSG_COMPRESS_NONE  = 0x00;
    /**
     * All three values, 0 to 2, fit within the low three bits described above.
     */
    public static final int MSG_COMPRESS_SIMPLE  = 0x01;
    public static final int MSG_COMPRESS_SIMPLE2  = 0x02;

    // client types
    public static final int SESS3_CLT_UNKNOWN = -1;
    public static final int SESS3_CLT_ODBC = 0;
    public static final int SESS3_CLT_SQL3 = 1;
    public static final int SESS3_CLT_JDBC = 0;

    // constants for CMD_LOGIN message
    public static final int MSG_LOGIN_USERNANE = 0;
    /**
     * Each name field is NAMELEN + 1 = 129 bytes. The password therefore starts at 129, the 4-byte
     * flag at 258, and the whole login block is 262 bytes.
     */
    public static final int MSG_LOGIN_PSWD     = MSG_LOGIN_USERNANE + Const.NAMELEN + 1;
    public static final int MSG_LOGIN_FLAG     = MSG_LOGIN_PSWD + Const.NAMELEN + 1;
    public static final int MSG_LOGIN_SIZE     = MSG_LOGIN_FLAG + Const.ULINT_SIZE;

    // constants for CMD_POSITION
    public static final int MSG_POSITION_SIZE  = 8;

    // Descriptor Tuple Description offset within describe item buffer
    public static final int MSG_DSE_ITEM_TYPE_DTYPE = 0;                                 // 4 byte offset
    /**
     * Worked offsets within one describe item: type 0, precision 4, scale 8, nullable 12, flags
     * 16, unnamed 18 and IO type 22.
     */
    public static final int MSG_DSE_ITEM_TYPE_PREC  = MSG_DSE_ITEM_TYPE_DTYPE + Const.ULINT_SIZE; // 4 byte offset
    public static final int MSG_DSE_ITEM_TYPE_SCALE = MSG_DSE_ITEM_TYPE_PREC + Const.ULINT_SIZE;  // 4 byte offset
    public static final int MSG_DES_ITEM_NULLABLE   = MSG_DSE_ITEM_TYPE_SCALE + Const.ULINT_SIZE; // 4 byte offset
    public static final int MSG_DES_ITEM_FLAGS      = MSG_DES_ITEM_NULLABLE + Const.ULINT_SIZE;   // 2 byte offset
    public static final int MSG_DES_ITEM_UNNAMED    = MSG_DES_ITEM_FLAGS + Const.USINT_SIZE;      // 4 byte offset
    public static final int MSG_DES_ITEM_IO_TYPE    = MSG_DES_ITEM_UNNAMED + Const.ULINT_SIZE;    // 2 byte

    //变长名字的长度
    public static final int MSG_DES_ITEM_NAME_LEN = MSG_DES_ITEM_IO_TYPE + Const.USINT_SIZE;
    /**
     * The five 2-byte name lengths sit at 24, 26, 28, 30 and 32.
     */
    public static final int MSG_DES_ITEM_TYPE_NAME_LEN = MSG_DES_ITEM_NAME_LEN + Const.USINT_SIZE;
    public static final int MSG_DES_ITEM_TABLE_NAME_LEN = MSG_DES_ITEM_TYPE_NAME_LEN + Const.USINT_SIZE;
    public static final int MSG_DES_ITEM_SCHEMA_NAME_LEN = MSG_DES_ITEM_TABLE_NAME_LEN + Const.USINT_SIZE;

    public static final int MSG_DES_ITEM_CATALOG_NAME_LEN = MSG_DES_ITEM_SCHEMA_NAME_LEN + Const.USINT_SIZE;

    /**
     * Evaluates to 32 + 2 = 34, the byte count of the fixed part of one describe item.
     */
    public static final int MSG_DES_ITEM_FIX_SIZE = MSG_DES_ITEM_CATALOG_NAME_LEN + Const.USINT_SIZE;


    /**
     * Record header layout: a 2-byte length at 0, a 1-byte flag at 2 and a 2-byte field count at
     * 3, so REC3_EXTRA_SIZE comes to 5.
     */
    public static final int REC3_FLD_LEN              = 0;
    public static final int REC3_FLD_FLAG            = REC3_FLD_LEN + Const.USINT_SIZE;
    public static final int REC3_FLD_N_FIELDS        = REC3_FLD_FLAG + Const.BYTE_SIZE;
    public static final int REC3_EXTRA_SIZE          = REC3_FLD_N_FIELDS + Const.USINT_SIZE;
    public static final int REC3_DELETE_MASK         = 0x80;
    public static final int REC3_ROWID               = 7;


    // for server result  message  validation
    public static final int MSG_PARA_TAG  = 1;
    public static final int MSG_OVER      = 1;
    public static final int MSG_BEGIN     = 2;

    /**
     * Same value, -2, as REC3_SQL_NULL and REC4_SQL_NULL, so a length of -2 means NULL in each of
     * these forms.
     */
    public static final int DATA_NULL_LEN = -2; // ( for NULL VALUE descriptor )

    public static final int DM_PARA_IO_IN = 0;
    public static final int DM_PARA_IO_OUT = 1;
    public static final int DM_PARA_IO_INOUT = 2;

    public static final int MSG_SELBUF_COLNUM = 4;
    /**
     * The column count sits at offset 4 and is ULINT_SIZE wide, so the size is 4 + 4 = 8.
     */
    public static final int MSG_SELBUF_SIZE   = MSG_SELBUF_COLNUM + Const.ULINT_SIZE;

    public static final int REC3_HEADER_SIZE  = 7;
    public static final int REC3_1BYTE_HIGHEST = 0x80;    //0x80

    /**
     * 0x8000 is bit 15 of a 16-bit value, which is the sign bit of a Java short: (short) 0x8000
     * reads as -32768.
     */
    public static final int REC3_HIGHEST_OFFSET = 0x8000;

    public static final int REC3_SQL_NULL = -2;
    public static final int REC3_1BYTE_LEN_MASK = 0x40;    //0x40
    
        // fetch blob 分包
    public static final int DM_FETCH_TYPE_CUR_SET_START = 1;
    public static final int DM_FETCH_TYPE_CUR_SET_MID = 2;
    
        // for make a distinct between variable type
    public static final int NORMAL_TYPE = 0;
    public static final int INPUT_STREAM_TYPE = 1;
    public static final int READER_TYPE = 2;
    public static final int BLOB_TYPE = 3;
    public static final int CLOB_TYPE = 4;
    
    public static final int IS_BLOB = 0;                   // byte[]
    public static final int IS_CLOB = 1;					 // string
    public static final int IS_STRING = 2;				 // string
    public static final int IS_BYTE = 3;			         // single char

    // lock table modes
    public static final int LOCK_TABLE_X = 0;
    public static final int LOCK_TABLE_S = 1;

    //强制指定的事务隔离级别
    public static final int ISO_LEVEL_READ_UNCOMMITTED = 0;
    public static final int ISO_LEVEL_READ_COMMITTED = 1;
    public static final int ISO_LEVEL_REPEATABLE_READ = 2;
    public static final int ISO_LEVEL_SERIALIZABLE = 3;

    /**
     * Same numbers as PUT_LOB_IN_ROW and PUT_LOB_OFF_ROW (1 and 2), but typed as byte.
     */
    public static final byte FLD_TEXT_IN_ROW = 1;
    public static final byte FLD_TEXT_OFF_ROW = 2;
    
        // for nls localization
    public static final ResourceBundle res = ResourceBundle.getBundle("resource.ResJDBC60");

    public static final int MSG_PREPARE_ANY = 0;
    public static final int MSG_PREPARE_QUERY = 1;
    public static final int MSG_PREPARE_UPDATE = 2;
    public static final int MSG_PREPARE_CALL = 3;
    public static final int MSG_PREPARE_SET_DB = 4; // for multidb
    
    // client max error description length
    public static final int MAX_ERR_LEN = 256;
    
       /**
     * the bits in the describe item flags field
     */
    public static final int MSG_DES_ITEM_FLAGS_AUTO_INCREASEMENT_BIT = 0x0001;    // auto-increasement bit
    /**
     * The two bits are independent within the 2-byte flags field at MSG_DES_ITEM_FLAGS (offset
     * 16). A flags value of 0x0003 carries both the auto-increment bit and the blob-data bit.
     */
    public static final int MSG_DES_ITEM_FLAGS_BLOB_DATA_BIT = 0x0002;            // blob data bit
    
    //加密标识,高4bits用于加密算法标识,高0:无加密 1:单字节异或
    public static final short MSG_HEAD_CMD_MSK   = 0x0FFF;

    /**
     * The 2-byte command field keeps the command in its low 12 bits and the encryption type in the
     * high 4. A field value of 0x1006 ANDed with MSG_HEAD_CMD_MSK gives 6 (CMD_EXECUTE), and ANDed
     * with 0xF000 gives MSG_ENCRYPT_SIMPLE. The largest command code above, 210, fits well inside
     * 12 bits.
     */
    public static final short MSG_ENCRYPT_NONE   = 0x0000;
    public static final short MSG_ENCRYPT_SIMPLE = 0x1000;

    //定义动态密(封)码类型,0:无加密 非0:具体加密方式
    public static final int NET_COMM_ENCRYPT_NONE_TYPE   = 0x00000000;
    public static final int NET_COMM_ENCRYPT_SIMPLE_TYPE = 0x00000001;
    public static final int NET_COMM_ENCRYPT_SSL_TYPE    = 0x00000002;

    // dh key len
    public static final int DH_KEY_LENGTH = 64;

    /**
     * WORK_MODE_MASK and ALGO_MASK are disjoint and together cover all 16 bits, so one int can
     * carry a mode and an algorithm. For example, AES128 | CBC_MODE = 0x0202; ANDed with ALGO_MASK
     * it gives 0x0200, and with WORK_MODE_MASK it gives 0x0002.
     */
    public static final int WORK_MODE_MASK     = 0x007F;
    public static final int ECB_MODE           = 0x0001;
    public static final int CBC_MODE           = 0x0002;
    public static final int CFB_MODE           = 0x0004;
    public static final int OFB_MODE           = 0x0008;

    public static final int ALGO_MASK          = 0xFF80;
    public static final int DES                = 0x0080;
    public static final int DES3               = 0x0100;
    public static final int AES128             = 0x0200;
    public static final int AES192             = 0x0400;
    public static final int AES256             = 0x0800;
    public static final int RC4                = 0x1000;
    /**
     * Evaluates to 0x1100, the DES3 and RC4 bits together. A value equal to MD5 therefore also
     * passes an AND test for DES3 or for RC4, so telling these apart takes an equality comparison.
     */
    public static final int MD5                = DES3 | RC4;

    /**
     * Auth's constructor checks for exactly this value to select the Kerberos v5 GSS mechanism;
     * any other authType leaves its mechanism OID null.
     */
    public static final int KERBEROS_AUTH  = 0x0002;
    /* XA command */
    public static final int XA_TYPE_START = 1;
    public static final int XA_TYPE_END = 2;
    public static final int XA_TYPE_PREPARE = 3;
    public static final int XA_TYPE_COMMIT = 4;
    public static final int XA_TYPE_ROLLBACK = 5;
    public static final int XA_TYPE_RECOVERY = 6;
    public static final int XA_TYPE_FORGET = 7;
    public static final int XA_TYPE_HEURCOM = 8;
    public static final int XA_TYPE_HEURRB = 9;

    // 1900年至1970年之间的毫秒数
    public static final long MiSeconds_1900_1970 = 2209017600000L;

	public static final byte MSG_VAR_LEN_FLAG = 0x69; // 'i'
	public static final byte RET_VAR_LEN_FLAG = 0x45; // 'E'

    // for blob
    public static final int PUT_LOB_LEN = 2048;
    public static final int PUT_LOB_IN_ROW = 1;
    public static final int PUT_LOB_OFF_ROW = 2;

    public static final int REC_OLD_STRUCT = 0;
    public static final int REC_NEW_STRUCT = 1;
    //0x53:'S'
    public static final byte MSG_REC_NEW_STRUCT_FLAG = 'S';
    //0x48:'H'
    public static final byte RET_REC_NEW_STRUCT_FLAG = 'H';
    
    public static final byte MSG_PRE_RETURN_RSET = '1';//0x31 
		
	public static final long LINT64_MAX = Long.MAX_VALUE;


    /**
     * These codes split by sign: 0, 100, 111, 200 and 201 are non-negative, while EC_INVALID_MSG
     * and the two EC_RN_ codes below are negative.
     */
    public static final int EC_SUCCESS = 0;
    public static final int EC_EMPTY = 100;
    public static final int EC_RESULT_SET_EMPTY = 111;
    public static final int EC_SET_CURDB_SUCCESS = 200;
    public static final int EC_SET_TRAN_SUCCESS = 201;

    public static final int EC_INVALID_MSG = -650;
     //客户端接收到服务器返回的行集数大于当前缓冲区的行集大小
    public static final int EC_RN_EXCEED_ROWSET_SIZE = -3336; 

    public static final int EC_RN_STMT_TIMEOUT  = -3404;
    
    /**
     * Bit 0x10 picks the length width: flag & REC4_LEN_MASK equals either REC4_LEN_1BYTE (0x00) or
     * REC4_LEN_2BYTE (0x10). For example, 0x93 & 0x10 = 0x10 selects the 2-byte form.
     */
    public static final byte REC4_LEN_1BYTE = 0x00;
    public static final byte REC4_LEN_2BYTE = 0x10;
    public static final byte REC4_LEN_MASK = 0x10;    //0x10

    /**
     * As an int, this still works against a sign-extended byte. (byte) 0x80 widens to 0xFFFFFF80,
     * and 0xFFFFFF80 & 0x80 = 0x80, so the result is either 0x80 or 0.
     */
    public static final int REC4_DELETE_MASK = 0x80;

    /**
     * 0x60 covers the two bits 0x40 and 0x20, so the masked result can take four values: 0x00,
     * 0x20, 0x40 or 0x60.
     */
    public static final byte REC4_ROWID_MASK = 0x60; 

    /**
     * Typed short, so it compares directly with a 2-byte length read as a signed short, where
     * 0xFFFE reads as -2.
     */
    public static final short REC4_SQL_NULL = -2;
    public static final short REC4_FLD_FULL       = 0;

    public static final short  REC4_FLD_NULL       = 3;
    
    public static final int REC4_1BYTE_LEN_MASK = 0x80;   
}
