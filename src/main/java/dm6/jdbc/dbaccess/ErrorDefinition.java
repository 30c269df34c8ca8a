/*
 * Holds the driver's result codes as named int constants, split into bands by sign and size. Zero
 * is plain success, the positive values in the 100s, 200s and 500s are warnings or informational
 * outcomes, the negative values are server errors grouped by subject, and the values from 6001
 * upward are driver-level errors. The class declares no methods and no mutable state, only these
 * names. Every initializer is a compile-time constant, so the Java compiler copies each value into
 * the classes that read it, and a changed value takes effect there only after those classes are
 * recompiled.
 */
package dm6.jdbc.dbaccess;

/**
 * The class declares no constructor, so Java supplies a public no-argument one. An instance would
 * carry nothing, since every member is static.
 */
public class ErrorDefinition {
	
	// 成功的消息代码,不作控制流程.
	public static final int EC_EMPTY = 100;
	/**
	 * The warning codes run without a gap from 100 to 114, so the test code >= 100 && code <= 114
	 * matches exactly this block. A new warning given the value 115 would extend that range.
	 */
	public static final int EC_STR_TRUNC_WARN = 101;
	public static final int EC_NULL_IN_SFUN = 102;
	/**
	 * The positive 103 is separate from the negative EC_INVALID_TABLE_NAME (-1008) and
	 * EC_RN_INVALID_TABLE_NAME (-3319). A check against one of these values never matches the
	 * other two.
	 */
	public static final int EC_INVALID_TABLE_NAME_WARN = 103;
	public static final int EC_EMPTY_DEL = 104;
	/**
	 * Empty delete, insert and update are 104, 105 and 106, in that order. An empty delete also
	 * has the negative runtime code EC_RN_DEL_NONE (-3407), and a test for 104 does not match it.
	 */
	public static final int EC_EMPTY_INS = 105;
	public static final int EC_EMPTY_UPD = 106;
	public static final int EC_JUMP_STMT = 107;
	public static final int EC_REVOKE_NONE_WARN = 108;
	/**
	 * The positive 109 is unrelated by value to the negative cast errors EC_STR_CAST (-2511) and
	 * EC_CAST_LOST_PREC (-2514) further down, so a sign test separates them.
	 */
	public static final int EC_EMPTY_CHAR_CAST = 109;
	public static final int EC_BUILD_NOT_COMPLETE = 110;
	/**
	 * The value 111 differs from the driver-level ECJDBC_EMPTY_RESULTSET (6021), so the two
	 * empty-result codes never compare equal. It also has the same magnitude as
	 * EC_DB_CODE_MISMATCH (-111).
	 */
	public static final int EC_RESULT_SET_EMPTY = 111;
	public static final int EC_UTF8_CODE_NOT_INTEGRATED = 112;
	public static final int EC_RS_CACHE_FULL = 113;
	/**
	 * Both truncation warnings, 101 and 114, are positive, while EC_STR_TRUNC is -2508. The sign
	 * alone decides whether a truncation falls in the warning block or among the errors.
	 */
	public static final int EC_PREC_TRUNC_WARN = 114;

	// 	成功 consts
	public static final int EC_SET_CURDB_SUCCESS = 200;				//set current database succeed
	public static final int EC_SET_TRAN_SUCCESS = 201;			// set transation  succeed
	/**
	 * The second informational block holds only 200 to 203, so a range test on 100..114 never
	 * catches it, and a test on 200..203 never catches the first block.
	 */
	public static final int EC_EXPLAIN = 202;
	public static final int EC_RN_FIND_SEARCH_EMPTY = 203; // find search result is empty
	/**
	 * These two are positive and belong with the informational codes even though their values, 505
	 * and 506, lie far above 203. A range check on 200..203 misses them. By magnitude they sit
	 * near the negative space codes -510 to -514, but the sign keeps them apart.
	 */
	public static final int EC_LOGIN_STANDBY_SERVER = 505; // logged in to a standby server
	public static final int EC_LOGIN_SUSPEND_SERVER = 506; // logged in to a suspended server
	
	/**
	 * Zero is the only value between the positive and negative bands, so code == EC_SUCCESS is the
	 * exact success test. A test such as code >= 0 does not mean success here: it also accepts the
	 * warnings and the positive driver errors from 6001 upward.
	 */
	public static final int EC_SUCCESS = 0; // success

	/**
	 * The generic failures -1 and -2 are the only negative codes between 0 and -100. Every
	 * specific band starts at -101 or beyond.
	 */
	public static final int EC_FAIL = -1; // fail
	public static final int EC_USER_DEFINE_EXCEPT = -2; // user defined exception
	
	/**
	 * Every code defined from -101 to -114 has a positive twin in the warning block; for example
	 * -107 is EC_MEM_POOL_INIT while 107 is EC_JUMP_STMT. Codes must therefore be compared with
	 * their sign, because taking absolute values would merge a startup failure with a warning.
	 */
	public static final int EC_CREATE_MUTEX = -101; // mutex  create  fail
												
	public static final int EC_SERVER_ALREADY_RUN = -102; // server already running
	
	public static final int EC_INVALID_USAGE = -103;
	public static final int EC_INI_FILE_ERROR = -104;
	
	/**
	 * The control-file, pool and redo-log codes (-106 to -109) lie next to the version and licence
	 * checks (-110 to -113), all inside the startup range that ends at EC_DB_INIT_FAIL (-114).
	 */
	public static final int EC_CTL_FILE_ERROR = -106; // control file error
	public static final int EC_MEM_POOL_INIT = -107; //memory pool initiation error
	public static final int EC_BUF_POOL_INIT = -108; //buffer pool init error
	
	public static final int EC_FAIL_OPEN_RLOG = -109; // failed to open a redo log
	
	public static final int EC_DB_VERSION_MISMATCH = -110; // database version mismatch
	/**
	 * The magnitude 111 matches the positive EC_RESULT_SET_EMPTY, so this mismatch error is told
	 * apart from that warning only by its minus sign.
	 */
	public static final int EC_DB_CODE_MISMATCH = -111 ; 
	
	/**
	 * The two licence codes are adjacent, -112 and -113, so one range check covers any licence
	 * failure without touching the version codes at -110 and -111.
	 */
	public static final int EC_LIC_FILE_ERROR = -112;
	
	public static final int EC_LIC_EXPIRED = -113; //the license file is expired
	
	public static final int EC_DB_INIT_FAIL = -114; //database init fail
	
	/**
	 * The five values -510 to -514 are consecutive, so code <= -510 && code >= -514 catches any
	 * shortage of space or memory, and no other band overlaps that range.
	 */
	public static final int EC_OUT_OF_SPACE = -510 ; // Out of space
	public static final int EC_OUT_OF_USEG_SPACE =  -511;  // Out of  uasge space
	public static final int EC_OUT_OF_TEMP_SPACE = -512;   // Out of temp space
	public static final int EC_OUT_OF_MEMORY = -513;      // Out of memory
	public static final int EC_OUT_OF_TABLE_SPACE = -514; // Out of table space

	/**
	 * Parse failures span -600 to -605. Both -600 and -605 carry the same existing description, so
	 * a caller that treats every parse failure alike has to test both values, or the whole range.
	 */
	public static final int EC_PARSE_ERROR = -600; 		//  parse error
	public static final int EC_COMMENT_IN_PREPARE = -601;   // comment in prepare stmt
	public static final int EC_NOT_PREPARED = -602;       // stmt not prepared
	public static final int EC_STMT_TYPE_MISMATCH = -603;  //statement type mismatch
	public static final int EC_NOT_SUPPORTED  = -604;
	public static final int EC_PARSE_ERROR_EXPLAIN = -605; /* parse error */
	/* message errors */
	public static final int EC_INVALID_MSG = -650;
	public static final int EC_RECV_OOB = -651;
	

	/**
	 * Naming errors start here at -1000. Several of the same kinds of name reappear in the runtime
	 * block from -3315 to -3322: an invalid user name is -1003 here and EC_RN_INVALID_USER_NAME
	 * (-3317) there, and a test for one value does not match the other.
	 */
	public static final int EC_INVALID_DB_NAME = -1000;
	public static final int EC_SAME_DB_NAME= -1001; // same database name
	public static final int EC_INVALID_LOGIN_NAME= -1002;
	public static final int EC_INVALID_USER_NAME = -1003;
	public static final int EC_INVALID_OS_USER = -1004;
	public static final int EC_INVALID_ROLE_NAME = -1006;
	public static final int EC_INVALID_SCHEMA_NAME = -1007;
	
	public static final int EC_INVALID_TABLE_NAME = -1008;
	public static final int EC_INVALID_VIEW_NAME = -1009;
	public static final int EC_INVALID_TV_NAME = -1010;
	public static final int EC_INVALID_TEMPORARY_TABLE_NAME = -1011;
	public static final int EC_INVALID_INDEX_NAME = -1012;
	public static final int EC_INVALID_CONS_NAME = -1013;
	public static final int EC_INVALID_TRIG_NAME =  -1014;
	public static final int EC_PSE_REC_NAME_OUT_OF_LENGTH = -1015;
	/**
	 * An invalid column name is -1016 here, with the runtime EC_RN_INVALID_COL_NAME at -3322.
	 * EC_COLUMN_NOT_EXIST (-1021) is a third, separate value for a related case.
	 */
	public static final int EC_INVALID_COL_NAME = -1016;
	public static final int EC_AMBIGUOUS_COL_NAME = -1017;
	public static final int EC_INVALID_ALIAS_NAME = -1018;
	public static final int EC_NO_COL_NAME_FOR_TEMP_TABLE = -1019;
	public static final int EC_DUP_COL_NAME = -1020;
	public static final int EC_COLUMN_NOT_EXIST    = -1021;
	public static final int EC_COLUMN_ALREADY_EXIST = -1022;
	
	
	public static final int EC_INVALID_SEQUENCE_NAME = -1023;
	public static final int EC_INVALID_PROC_NAME = -1024;
	public static final int EC_INVALID_FUNC_NAME = -1025;
	public static final int EC_INVALID_VAR_NAME = -1026;
	public static final int EC_INVALID_EXCEPT_NAME = -1027;
	public static final int EC_DUP_EXCEPT_HANDLER = -1028;
	public static final int EC_INVALID_SAVEPOINT_NAME = -1029;
	public static final int EC_INVALID_LABEL = -1030;
	public static final int EC_INVALID_CURSOR_NAME = -1031;
	/**
	 * An object that already exists is reported as -1032 here and as EC_RN_OBJ_ALREADY_EXISTS
	 * (-3327) in the runtime block. The two values never compare equal.
	 */
	public static final int EC_OBJ_ALREADY_EXISTS = -1032;
	public static final int EC_EXPLICT_DMBLOB_TV_NAME = -1033;
	public static final int EC_TOO_MANY_QUALIFIES = -1034;
	public static final int EC_INVALID_DB_OBJECT = -1035;
	
	/**
	 * Server, port, link and connect-string codes run from -1036 to -1044 and follow straight on
	 * from the object codes. Together with the naming codes above they fill -1000 to -1044 apart
	 * from the single value -1005.
	 */
	public static final int EC_INVALID_SERVER_NAME = -1036;
	public static final int EC_INVALID_PORT = -1037;
	public static final int EC_INVALID_COL_NAME_WITH_TV = -1038;
	public static final int EC_INVALID_DBLINK_NAME = -1039;
	public static final int EC_INVALID_CONNECT_STR = -1040;
	public static final int EC_INVALID_PUBLIC_FLAG = -1041;
	public static final int EC_LINK_OBJ_CHANGED = -1042;
	public static final int EC_SAME_MASTER_SLAVE_SERVER = -1043;
	public static final int EC_INVALID_DUP_TYPE = -1044;
	
	/**
	 * Codes from -1050 to -1060 concern policies, levels, categories and label columns. A missing
	 * right to create or alter a policy is reported separately, by EC_NO_CRT_PLY_PRIVILEGE (-1922)
	 * and EC_NO_ALT_POLICY_PRIVILEGE (-1960).
	 */
	public static final int EC_INVALID_POLICY_NAME = -1050;
	public static final int EC_INVALID_LEVEL_ID = -1051;
	public static final int EC_INVALID_LEVEL_NAME = -1052;
	public static final int EC_INVALID_CATEGORY_NAME = -1053;
	public static final int EC_TRY_TO_MODIFY_LABEL_COL = -1054;
	public static final int EC_TRY_TO_DROP_LABEL_COL = -1055;
	public static final int EC_POLICY_HAS_NO_LEVEL = -1056;
	public static final int EC_LABEL_MISMATCH = -1057;
	public static final int EC_CAN_NOT_APPLY_POLICY = -1058;
	public static final int EC_ALTER_USER_ACTIONS = -1059;
	public static final int EC_ACROSS_DB_ACTION = -1060;
	
	public static final int EC_INVALID_SYSROLE_NAME = -1061;
	public static final int EC_INVALID_RES_LIMIT_VALUE = -1062;
	public static final int EC_INVALID_PASSWD_REUSE_COND = -1063;
	/**
	 * A password that has expired but is still within its grace time is -1064. A plainly expired
	 * one is EC_PASSWORD_EXPIRED (-1211), 147 further down, in the login and user block.
	 */
	public static final int EC_PASSWORD_EXPIRED_BUT_IN_GRACE_TIME = -1064;
	public static final int EC_HAS_NOT_ALTER_ITEM = -1065;
	public static final int EC_INVALID_RULE_NAME = -1066;
	public static final int EC_INVALID_IP = -1067;
	public static final int EC_INVALID_FREQUENCY = -1068;
	public static final int EC_PASSWORD_CHECK_LOGIN_NAME = -1069;
	public static final int EC_INVALID_PASSWORD_POLICY = -1070;
	public static final int EC_POLICY_MISMATCH = -1071;
	public static final int EC_INVALID_LIMIT_SPACE = -1072;
	
	
	/**
	 * The encryption codes -1074 to -1076 and the context-index limit -1077 stand between the
	 * user-rule codes, which end at -1072, and the transaction-state codes at -1100.
	 */
	public static final int EC_INVALID_ENCRYPT_ALGORITHM = -1074;
	public static final int EC_ENCRYPT_FUN_FORBID = -1075;
	public static final int EC_DECRYPT_FUN_FORBID = -1076;
	public static final int EC_TOO_MANY_CONTEXT_INDEX = -1077;	
	/**
	 * Only -1100 and -1101 describe the state of the current transaction. They are separate from
	 * the runtime transaction codes near -3050, such as EC_RN_TRANS_ACTIVE (-3052).
	 */
	public static final int EC_READONLY_TRANS = -1100;
	public static final int EC_SUSPEND_TRANS = -1101;
	
	public static final int EC_TRY_TO_DROP_CURRENT_DB = -1150;
	public static final int EC_TRY_TO_DROP_SYSTEM_DB = -1151;
	public static final int EC_INVALID_DATAFILE_SIZE = -1152;
	public static final int EC_DISABLE_SYS_DB = -1153;
	/**
	 * An offline database appears under three values: -1154 here, EC_RN_DB_OFFLINE (-3302) and
	 * EC_BAK_DB_OFFLINE (-3500-21, which is -3521). A check for one does not cover the others.
	 */
	public static final int EC_DB_OFFLINE = -1154;
	public static final int EC_INVALID_DB_TYPE = -1155;
	public static final int EC_SET_CURRENT_DB_ON_TMP = -1156;
	public static final int EC_INVALID_PATHNAME = -1157;
	public static final int EC_INVALID_DATA_FILE_NAME = -1158;
	public static final int EC_INVALID_LOGFILE_NUM = -1159;
	public static final int EC_INVALID_LOGFILE_TRUNCSIZE = -1160;
	public static final int EC_INVALID_FILEGROUP_NAME = -1161;
	public static final int EC_DB_ONLINE = -1162;
	public static final int EC_FILE_GROUP_MISMATCH = -1163;
	
	/**
	 * Login and user codes run from -1200 to -1216 without a gap, so a single range check covers
	 * authentication and user-definition errors.
	 */
	public static final int EC_UNAUTHORIZED_USER = -1200;
	public static final int EC_INVALID_PASSWORD = -1201;
	public static final int EC_PASSWORD_CHECK_COMBIN = -1202;
	public static final int EC_ASSIGN_LOGIN_TO_TMP_DB = -1203;
	public static final int EC_CREATE_USER_ON_TMP_DB = -1204;
	public static final int EC_CREATE_AUDIT_USER_IN_OTHER_DB = -1205;
	public static final int EC_ALTER_AUDTI_LOGIN = -1206;
	public static final int EC_ALTER_NORMAL_LOGIN = -1207;
	public static final int EC_ALTER_AUDTI_USER = -1208;
	public static final int EC_ALTER_NORMAL_USER = -1209;
	public static final int EC_USER_LOCKED = -1210;
	public static final int EC_PASSWORD_EXPIRED = -1211;
	public static final int EC_PASSWORD_CHECK_LEN = -1212;
	public static final int EC_INVALID_DEFAULT_DB = -1213;
	public static final int EC_CREATE_OTHER_DB_OBJ_IN_CRT_SCHEMA = -1214;
	public static final int EC_TEMPORARY_TABLE_IN_SCHEMA = -1215;
	public static final int EC_USER_HAS_RELATED_LOGIN = -1216;
	
	
	/* Table */
	
	public static final int EC_ALTER_TEMPORARY_TABLE = -1300; 
	/**
	 * The table and view codes fill -1300 to -1346 without a gap. The view-specific codes, -1314
	 * to -1320, lie inside that run, so a test for table errors by range also takes in the view
	 * errors.
	 */
	public static final int EC_ALTER_SYS_TABLE = -1301   ;   
	public static final int EC_ALTER_TABLE_ACTIONS = -1302    ; 
	public static final int EC_ALTER_PART_TABLE = -1303      ;
	public static final int EC_ALTER_BLOB_TABLE = -1304    ;  
	public static final int EC_DROP_SYS_TABLE = -1305     ;   
	public static final int EC_DROP_SYS_VIEW = -1306      ;   
	public static final int EC_DROP_OBJ_WITH_DEPENDS = -1307;
	public static final int EC_DROP_PART_TABLE = -1308    ;   
	public static final int EC_USE_TEMP_TABLE_IN_OTHER_DB = -1309;
	public static final int EC_USE_TEMP_TABLE_BY_OTHER_SCH = -1310;
	public static final int EC_CREATE_DUP_ON_PART_TABLE = -1311;
	public static final int EC_FAIL_CRT_TABLE_WITH_QRY = -1312;
	public static final int EC_TABLE_BUSY = -1313;
	public static final int EC_VIEW_ON_TEMPORARY_TABLE = -1314;/* View */
	public static final int EC_VIEW_DEPEND_BEYOND_DB   = -1315;
	public static final int EC_VIEW_VALID = -1316;
	public static final int EC_TRY_TO_INSERT_VIEW = -1317;/* View */
	public static final int EC_TRY_TO_DELETE_VIEW = -1318;/* View */
	public static final int EC_TRY_TO_UPDATE_VIEW = -1319;	/* View */
	public static final int EC_NOT_UPDATE_VIEW = -1320   ; /* View */
	public static final int EC_TOO_MANY_COLS_IN_TABLE = -1321;
	public static final int EC_TOO_MANY_IDENTITY = -1322;
	public static final int EC_DROP_ONLY_COL = -1323   ;
	public static final int EC_TOO_MANY_COLS = -1324   ;
	public static final int EC_INVALID_COLUMN_LEVEL_CHECK = -1325;
	public static final int EC_TRY_TO_DROP_MANY_COLS = -1326;
	/**
	 * Building a column with BLOB data has two codes, -1327 here and
	 * EC_RN_FAIL_TO_BUILD_COL_WITH_BLOB (-3402) in the runtime block. A test on one does not catch
	 * the other.
	 */
	public static final int EC_FAIL_TO_BUILD_COL_WITH_BLOB = -1327;
	public static final int EC_INVALID_RENAME = -1328  ;
	public static final int EC_TRY_TO_DROP_DEPENDED_COLUMN = -1329;
	public static final int	EC_INVALID_COLNUM = -1330  ;
	public static final int EC_INVALID_COLUMN_TYPE = -1331;
	public static final int EC_TRY_TO_MODIFY_IDENT_COL = -1332;
	/**
	 * A record over the maximum size is -1333 here and EC_RN_REC_OUT_OF_MAX_SIZE (-3202) at
	 * runtime. The two values never compare equal.
	 */
	public static final int EC_REC_OUT_OF_MAX_SIZE = -1333;
	public static final int EC_COLUMNS_DEFINED_LEN_OVER_LENGTH = -1334;
	public static final int EC_INVALID_PK_SPEC = -1335    ;
	public static final int	EC_INVALID_TAB_CONSTRAINT = -1336;
	public static final int EC_INVALID_KEY_COL_NAME = -1337   ;
	public static final int	EC_ERR_IN_DEFAULT_CON = -1338;
	
	
	public static final int EC_INVALID_DEFAULT_VALUE_ARG = -1339;
	/**
	 * The referenced-constraint code has a runtime twin, EC_RN_REFERENCED_CONSTRAINT (-3106). Both
	 * must be tested to recognise this case from either block.
	 */
	public static final int	EC_REFERENCED_CONSTRAINT = -1340   ;
	public static final int EC_CHK_CONS_IN_TEMP_TABLE = -1341  ;
	public static final int EC_CHK_CONS_IN_PART_TABLE = -1342    ;
	public static final int	EC_REF_CONS_IN_PART_TABLE = -1343    ;
	public static final int EC_REF_CONS_IN_TEMP_TABLE  = -1344   ;
	public static final int EC_REF_BEYOND_DB = -1345     ;
	public static final int EC_ALTER_AUTO_CONS_FOR_PART_TABLE = -1346    ;
	
	
	//            trigger 
	public static final int  EC_TRIG_ON_TEMPORARY_TABLE = -1400    ;
	/**
	 * Trigger codes span -1400 to -1411. COMMIT and ROLLBACK inside a trigger body, at -1410 and
	 * -1411, are the only transaction-control codes in this band.
	 */
	public static final int  EC_WHEN_COND_IN_TRIG_OF_STMT = -1401   ;
	public static final int	 EC_OLD_ROW_REF_ASSGIN_VALUE = -1402 ;
	public static final int	 EC_CHG_NEW_ROW_REF_IN_WRONG_TRG = -1403  ;
	public static final int  EC_INVALID_TRIGGER_ACTION = -1404   ;
	public static final int	 EC_INVALID_REF_NAME_IN_TRIG = -1405 ;
	public static final int	 EC_INVALID_PSEUDO_REC_IN_TRIG = -1406    ;
	public static final int	 EC_REPLACE_TRIG_ERR = -1407   ;
	public static final int	 EC_TRY_UPDATE_MUTATING_TABLE = -1408   ;
	public static final int EC_CREATE_TRIG_ON_PART_TABLE = -1409   ;
	public static final int EC_COMMIT_IN_TRIGGER_BODY = -1410;
	public static final int EC_ROLLBACK_IN_TRIGGER_BODY = -1411;
	
	
	/*       Index                                */
	public static final int EC_TOO_MANY_KEYS_IN_INDEX = -1450;
	public static final int EC_INVALID_INDEX_COLUMN = -1451;
	public static final int EC_NO_CONTEXT_INDEX = -1452;
	public static final int EC_NO_CONTEXT_INDEX_ALTERED = -1453   ;
	public static final int EC_INEFFICACY_INDEX_DEFINE = -1454   ;
	public static final int EC_CREATE_INDEX_ON_BLOB_COL = -1455   ;
	/**
	 * EC_TRY_TO_DROP_REFED_INDEX (-1456) and EC_TRY_TO_DROP_REF_INDEX (-1460) have near-identical
	 * names but are distinct values, not aliases. A comparison against one never matches the
	 * other.
	 */
	public static final int	EC_TRY_TO_DROP_REFED_INDEX  = -1456   ;
	public static final int	EC_INVALID_STORAGE_PARAM = -1457   ;
	public static final int	EC_INDEX_DEFINE_SIZE_EXCEED = -1458   ;
	public static final int	EC_TRY_TO_DROP_CLUSTER_INDEX = -1459   ;
	public static final int EC_TRY_TO_DROP_REF_INDEX = -1460   ;
	public static final int EC_TABLE_HAS_CLUTER_INDEX = -1461   ;
	public static final int EC_CREATE_CLUSTER_INDEX_ON_TMP  = -1462   ;
	public static final int EC_CREATE_INDEX_ON_PART_TABLE   = -1463   ;
	public static final int EC_COLS_IN_DIFF_PART_TABLE   = -1464   ;
	public static final int EC_CREATE_INDEX_ON_BLOB_TABLE   = -1465   ;
	public static final int EC_DROP_INDEX_ON_BLOB_TABLE       = -1466   ;
	
	
	     /* Proc/Func/Var/Expcept                                   */
	public static final int	EC_TRY_TO_ALTER_SYS_PROC = -1500	 ;
	public static final int	EC_ASSIGN_VALUE_TO_IN_ARG = -1501 ;
	public static final int EC_DROP_SYS_FUNC = -1502;
	public static final int	EC_INVALID_FUNC_PARA = -1503 ;
	public static final int	EC_TOO_MANY_ARGS_IN_PF   = -1504;
	public static final int	EC_INVALID_FUNCTION      = -1505;
	public static final int	EC_INVALID_PARAM_DEFINE  = -1506;
	public static final int	EC_TOO_MANY_ROWS_IN_FUNCTION = -1507; 
	/**
	 * Returning a value from a procedure (-1508) and returning no value (-1509) are adjacent here.
	 * The malformed return statement has its own code much later, EC_INVALID_RETURN_STMT (-1700).
	 */
	public static final int EC_RETURN_VALUE_IN_PROC = -1508  ;  
	public static final int	EC_RETURN_NO_VALUE = -1509 	 ;
	public static final int	EC_INVALID_EXCEPT_CODE = -1510	 ;
	public static final int EC_INVALID_OTHERS_EXCPT_HNDLR = -1511    ;
	public static final int	EC_DDL_IN_PLBLOCK = -1512	  ;
	public static final int EC_UNSUPPORTED_SQL_IN_PLBLOCK = -1513  ;
	public static final int EC_DEFAULT_TOO_MANY_VARS = -1514      ;
	
	     /* Extern Function */
	public static final int EC_INVALID_EXTERN_FUNC_PATH = -1550;
	public static final int EC_INVALID_EXTERN_FUNC_NAME = -1551;
	
	/* Sequence */
	public static final int EC_INVALID_SEQUENCE_PROPERTY = -1600;
	
	/* 链接相关 */
	public static final int EC_CRT_LINK_FAIL = -1650;
	/**
	 * Link failures cover -1650 to -1656. EC_LINK_TRY_TO_UPDATE_VIEW (-1656) is distinct from the
	 * local EC_TRY_TO_UPDATE_VIEW (-1319), so a test for a view update across a link needs its own
	 * value.
	 */
	public static final int EC_LINK_LOGIN_FAIL = -1651;
	public static final int EC_LINK_ALLOC_ENV_FAIL = -1652;
	public static final int EC_LINK_ALLOC_CON_FAIL = -1653;
	public static final int EC_LINK_ALLOC_STMT_FAIL = -1654;
	public static final int EC_LINK_EXEC_SQL_ERROR = -1655;
	public static final int EC_LINK_TRY_TO_UPDATE_VIEW = -1656;
    
	/* Return */
	public static final int	EC_INVALID_RETURN_STMT = -1700	  ;
	
	/* Expression */
	public static final int	EC_INVALID_EXPRESSION = -1701;
	/**
	 * Expression codes continue directly from EC_INVALID_RETURN_STMT (-1700) and run -1701 to
	 * -1706. A range test that starts at -1700 also takes in the return-statement code.
	 */
	public static final int	EC_INVALID_CONST_EXP = -1702    ;
	public static final int	EC_MUST_BE_QUERY_EXP = -1703    ;
	public static final int	EC_SUBQERY_EXISTS = -1704 ;
	public static final int	EC_INVALID_OP = -1705     ;
	public static final int EC_COL_REF_NOT_EXISTS = -1706  ;
	
	
	/*  cursor / query */
	
public static final int EC_INVALID_OP_IN_CURSOR             = -1800;
	/**
	 * A bad operation on a cursor is -1800 in this block and EC_RN_INVALID_OP_IN_CURSOR (-3307) at
	 * runtime. Each value matches only its own name.
	 */
	public static final int EC_DELETE_READONLY_CURSOR		= -1801;
	public static final int EC_MAKE_RD_CURSOR_UPD               =      -1802     ;
	public static final int EC_UPDATE_READONLY_CURSOR           =     -1803      ;
	public static final int EC_INVALID_OPEN_CUR_VAR               =    -1804      ;
	public static final int EC_TOO_MANY_COLS_IN_GROUP 	= -1805;
	public static final int EC_TOO_MANY_COLS_IN_ORDER 	= -1806;
	public static final int EC_TOO_MANY_COLS_IN_SELECT 	= -1807;
	
	public static final int EC_TOO_MANY_TABLES_IN_SELECT 	= -1808;
	public static final int EC_INVALID_ORDERBY 		= -1809;
	public static final int EC_INVALID_SUB_EXPR 		= -1810;
	public static final int EC_INVALID_SEL_ITEM		= -1811;
	public static final int EC_SET_FUN_EXISTS               =     -1812   ;
	public static final int EC_TOO_MANY_SELECT_ITEMS		= -1813	  ;
		public static final int EC_INVALID_SUBQUERY		 = -1814  ;
	public static final int EC_TOO_MANY_TABLES			   = -1815;
	public static final int EC_WITH_TIES_NO_ORDER_BY		  =  -1816 ;
	public static final int EC_INTO_WITH_ORDER_BY		   = -1817    ;
	public static final int EC_LISTS_NOT_MATCH		   = -1818     ;
	public static final int EC_INSERT_TABLE_WITH_UNION            = -1819    ;
	/**
	 * A count mismatch is -1820 here and EC_RN_NUM_MISMATCH (-3207) at runtime.
	 * EC_RN_PARAM_NUM_MISMATCH (-3205) is yet another value.
	 */
	public static final int EC_NUM_MISMATCH              =  -1820      ;
	/**
	 * A busy object has several distinct codes: -1821 here, EC_TABLE_BUSY (-1313) and
	 * EC_RN_OBJECT_BUSY (-3054). A test for one busy state does not catch the others.
	 */
	public static final int EC_OBJECT_BUSY                 =    -1821        ;
	public static final int EC_SET_IDENTINS_NOT_EXIST           =      -1822      ;
	public static final int EC_SELECT_WITH_INTO              =       -1823     ;
	public static final int EC_INVALID_GROUP_BY_NO_COL        =     -1824         ;
	public static final int EC_UPDATE_FROM_USELESS             =    -1825          ;
	public static final int EC_INVALID_HAVING_ITEM              =   -1826           ;
	public static final int EC_SCHEMA_IS_NOT_EMPTY                 =     -1827          ;
	public static final int EC_ORDER_ITEM_BEYOND_DISTINCT         =      -1828    ;
	
	public static final int EC_INDENT_NOT_IN_LIST               =      -1829    ;
	public static final int EC_INVALID_GROUP_BY_HAS_SFUN_OR_SUBQUERY =  -1830;



	
	 /*   privilege相关                        */
	public static final int EC_NO_INS_PRIVILEGE = -1900;
	/**
	 * Privilege codes are grouped by action: object and column rights from -1900, CREATE from
	 * -1910, DROP from -1930, ALTER from -1950, GRANT from -1970 and REVOKE from -1980. The later
	 * values up to -1997 hold further single rights.
	 */
	public static final int EC_NO_DEL_PRIVILEGE = -1901;
	public static final int EC_NO_UPD_PRIVILEGE = -1902;
	public static final int EC_NO_SEL_PRIVILEGE = -1903;
	
	public static final int EC_NO_EXECUTE_PRIVILEGE = -1904;
	public static final int EC_NO_REF_PRIVILEGE = -1905;
	public static final int EC_NO_INS_COL_PRIVILEGE = -1906;
	public static final int EC_NO_SEL_COL_PRIVILEGE = -1907;
	/**
	 * A missing access right is -1908 here and EC_RN_NO_ACC_PRIVILEGE (-3415) at runtime. The two
	 * values never compare equal.
	 */
	public static final int EC_NO_ACC_PRIVILEGE = -1908;
	
	public static final int EC_NO_CRT_DB_PRIVILEGE = -1910;
	public static final int EC_NO_CRT_LOGIN_PRIVILEGE = -1911;
	public static final int EC_NO_CRT_SCH_PRIVILEGE = -1912;
	public static final int EC_NO_CRT_USER_PRIVILEGE = -1913;
	public static final int EC_NO_CRT_ROLE_PRIVILEGE = -1914;
	public static final int EC_NO_CRT_TAB_PRIVILEGE = -1915;
	public static final int EC_NO_CRT_VIEW_PRIVILEGE = -1916;
	public static final int EC_NO_CRT_PROC_PRIVILEGE = -1917;
	public static final int EC_NO_CRT_FUNC_PRIVILEGE = -1918;
	public static final int EC_NO_CRT_SEQ_PRIVILEGE = -1919;
	public static final int EC_NO_CRT_INDEX_PRIVILEGE = -1920;
	public static final int EC_NO_CRT_TRIG_PRIVILEGE = -1921;
	public static final int EC_NO_CRT_PLY_PRIVILEGE = -1922;
	public static final int EC_NO_CRT_RULE_PRIVILEGE = -1923;
	public static final int EC_NO_CRT_DBLINK_PRIVILEGE = -1924;
	public static final int EC_NO_CRT_DUP_PRIVILEGE = -1925;
	
	/**
	 * For each object from database to DUP, the DROP code is the CREATE code minus 20; for a
	 * table, -1915 becomes -1935. The two ETRIG codes, -1926 and -1927, have no DROP counterpart
	 * in that pattern.
	 */
	public static final int EC_NO_CRT_ETRIG_PRIVILEGE = -1926;
	public static final int EC_NO_CRT_ETRIG_FOR_OTHER_PRIVILEGE = -1927;
	public static final int EC_NO_DRP_DB_PRIVILEGE = -1930;
	
	public static final int EC_NO_DRP_LOGIN_PRIVILEGE = -1931;
	public static final int EC_NO_DRP_SCH_PRIVILEGE = -1932;
	public static final int EC_NO_DRP_USER_PRIVILEGE = -1933;
	public static final int EC_NO_DRP_ROLE_PRIVILEGE = -1934;
	public static final int EC_NO_DRP_TAB_PRIVILEGE = -1935;
	public static final int EC_NO_DRP_VIEW_PRIVILEGE = -1936;
	public static final int EC_NO_DRP_PROC_PRIVILEGE = -1937;
	public static final int EC_NO_DRP_FUNC_PRIVILEGE = -1938;
	public static final int EC_NO_DRP_SEQ_PRIVILEGE = -1939;
	public static final int EC_NO_DRP_INDEX_PRIVILEGE = -1940;
	public static final int EC_NO_DRP_TRIG_PRIVILEGE = -1941;
	public static final int EC_NO_DRP_PLY_PRIVILEGE = -1942;
	public static final int EC_NO_DRP_RULE_PRIVILEGE = -1943;
	public static final int EC_NO_DRP_DBLINK_PRIVILEGE = -1944;
	public static final int EC_NO_DRP_DUP_PRIVILEGE = -1945;
	/**
	 * ALTER codes do not follow the CREATE offset. Altering a user is -1952 while creating one is
	 * -1913, so the ALTER value for an object cannot be derived from its CREATE value.
	 */
	public static final int EC_NO_ALT_DB_PRIVILEGE = -1950;
	public static final int EC_NO_ALT_LOGIN_PRIVILEGE = -1951;
	public static final int EC_NO_ALT_USER_PRIVILEGE = -1952;
	public static final int EC_NO_ALT_TAB_PRIVILEGE = -1953;
	public static final int EC_NO_ALT_VIEW_PRIVILEGE = -1954;
	public static final int EC_NO_ALT_PROC_PRIVILEGE = -1955;
	public static final int EC_NO_ALT_FUNC_PRIVILEGE = -1956;
	public static final int EC_NO_ALT_SEQ_PRIVILEGE = -1957;
	public static final int EC_NO_ALT_INDEX_PRIVILEGE = -1958;
	public static final int EC_NO_ALT_TRIG_PRIVILEGE = -1959;
	public static final int EC_NO_ALT_POLICY_PRIVILEGE = -1960;
	public static final int EC_NO_ALT_USRPLY_PRIVILEGE = -1961;
	public static final int EC_NO_ALT_TABPLY_PRIVILEGE = -1962;	
		
	/**
	 * Grant codes span only -1970 to -1973. Revoke and the other grant-related codes start at
	 * -1980, and the last one, EC_NO_UNLOCK_LOGIN_PRIVILEGE, is at -1997.
	 */
	public static final int EC_NO_GNT_PRIVILEGE = -1970;
	public static final int EC_NO_GNT_ALL_PRIVILEGE = -1971;
	public static final int EC_GNT_TO_OBJ_OWNER = -1972;
	public static final int EC_GNT_TO_SYS_UR = -1973;
	public static final int EC_NO_RVK_PRIVILEGE = -1980;
	public static final int EC_NO_RVK_ALL_PRIVILEGE = -1981;
	public static final int EC_RVK_FROM_AUDIT = -1982;
	public static final int EC_RVK_FROM_SELF = -1983;
	public static final int EC_RVK_FROM_SYS_UR = -1984;
	public static final int EC_RVK_FROM_OWNER = -1985;
	public static final int EC_RVK_FROM_NULL = -1986;
	public static final int EC_NO_ADT_PRIVILEGE = -1987;
	public static final int EC_GRANT_ROLE_TO_SELF = -1988;
	public static final int EC_LOOP_GRANT = -1989;
	public static final int EC_INVALID_GRANT = -1990;
	public static final int EC_INVALID_REVOKE = -1991;
	public static final int EC_INVALID_PRIV_NAME = -1992;
	public static final int EC_NO_SESS_INFO_PRIVILEGE = -1993;
	public static final int EC_NO_TRACE_PRIVILEGE = -1994;
	public static final int EC_NO_AGENT_PRIVILEGE = -1995;
	public static final int EC_NO_CHECK_LOGIN_PRIVILEGE = -1996;
	public static final int EC_NO_UNLOCK_LOGIN_PRIVILEGE = -1997;
	/*   audits                            */
	public static final int EC_INVALID_AUDIT_TYPE = -2000;
	/**
	 * The audit band holds just -2000 and -2001. It lies between the last privilege code, -1997,
	 * and the resource limits that start at -2100.
	 */
	public static final int EC_AUDIT_OFF = -2001;
	
	/*  resource limit相关info                    */
		public static final int EC_TABLE_COUNT_LIMIT  = -2100;
		public static final int EC_VIEW_COUNT_LIMIT   = -2101;
		public static final int EC_USER_COUNT_LIMIT   = -2102;
		public static final int EC_ROLE_COUNT_LIMIT   = -2103;
		public static final int EC_PROC_COUNT_LIMIT   = -2104;
		public static final int EC_SEQUENCE_COUNT_LIMIT = -2105;
		public static final int EC_LOGIN_COUNT_LIMIT  = -2106;
		public static final int EC_FILE_COUNT_LIMIT   = -2107;
		public static final int EC_OBJ_COUNT_LIMIT    = -2108;
		/**
		 * Nesting too deep is -2109 here and EC_RN_TOO_MANY_NESTED_LEVEL (-3412) at runtime. A
		 * test on one value misses the other.
		 */
		public static final int EC_TOO_MANY_NESTED_LEVEL = -2109;
		public static final int EC_DBLINK_COUNT_LIMIT = -2110;
		public static final int EC_POLICY_COUNT_LIMIT = -2111;
		public static final int EC_RULE_COUNT_LIMIT	  = -2112;
		public static final int EC_OPERATOR_COUNT_LIMIT = -2113;
		public static final int EC_ALERT_COUNT_LIMIT = -2114;
		public static final int EC_JOB_COUNT_LIMIT	=   -2115;
		
 /**
  * These three limit codes use -1252 to -1254, not values near -2100. A range check on
  * -2100..-2115 therefore misses them, including the session count, which also differs from
  * EC_EXCEDD_MAX_SESSION_LIMIT (-3801).
  */
 public static final 	int EC_TOO_MANY_SESS = -1252;
	public static final int EC_CATEGORY_COUNT_LIMIT = -1253;
 public static final    int EC_TABLE_POLICY_COUNT_LIMIT = -1254;
	/*    runtime info                          */
	public static final int EC_DATA_LOSE_WARN = -2500;
	/**
	 * The band opens with EC_DATA_LOSE_WARN at -2500. Although it is named a warning, it is
	 * negative, so a sign test counts it with the errors and not with the positive warnings from
	 * 100 to 114.
	 */
	public static final int EC_DATA_CNV_FAIL = -2501;
	public static final int	EC_DATA_OVERFLOW = -2502;
	public static final int	EC_DATA_DIV_ZERO = -2503;
	public static final int EC_DATA_ILLEGAL_CHAR = -2504;
	public static final int EC_DATATYPE_NOT_MATCH = -2505   ;
	public static final int	EC_INVALID_ESC_CHAR = -2506    ;
	public static final int EC_INVALID_ESC_SEQ = -2507     ;
	public static final int EC_STR_TRUNC = -2508           ;
	public static final int	EC_STR_TRIM = -2509            ;
	public static final int	EC_STR_SUBSTR = -2510	       ;
	public static final int EC_STR_CAST = -2511	       ;
	public static final int EC_DATETIME_OVERFLOW = -2512   ;
	public static final int	EC_CAST_LOST_IMFO = -2513      ;
	public static final int EC_CAST_LOST_PREC = -2514      ;
	public static final int EC_INVALID_INTERVAL = -2515    ;
	public static final int EC_UNKNOWN_PARAM_DATATYPE = -2516;
	public static final int EC_CMP_FAIL = -2517		;
	public static final int	EC_INTERVAL_OVERFLOW = -2518	 	   ;
	public static final int EC_INVALID_DATETIME = -2519	   ;
	public static final int EC_INVALID_DATA_TYPE = -2520	   ;
	
	/**
	 * This name has the same value, -2520, as EC_INVALID_DATA_TYPE above, so the two names are
	 * interchangeable in comparisons. Only one of them can label a case in a given switch
	 * statement.
	 */
	public static final int EC_INVALID_DATATYPE = -2520;
	public static final int EC_PREC_OUT_OF_LENGTH = -2522     ;
	public static final int EC_DEC_OUT_OF_LENGTH = -2523	   ;
	public static final int EC_INVALID_DATE = -2524 	   ;
	public static final int EC_STR_TOO_LONG = -2525    ;
	/**
	 * The two leading-precision overflows, -2526 and -2527, are separate from the general
	 * EC_INTERVAL_OVERFLOW (-2518). A check for -2518 alone does not catch them.
	 */
	public static final int EC_INTERVAL_YEAR_MONTH_LEADING_PREC_OVERFLOW =    -2526;
	public static final int EC_INTERVAL_DAY_SECOND_LEADING_PREC_OVERFLOW  = -2527;
	
	public static final int EC_RN_LOCK_WAIT = -3000;
	/**
	 * This name is set from EC_RN_LOCK_WAIT, not from a literal, so both names hold -3000 and any
	 * change to that constant carries over. A returned -3000 equals both names.
	 */
	public static final int EC_RN_WAIT_SUCCESS = EC_RN_LOCK_WAIT;
	public static final int EC_RN_WAIT_RANGE = -3001;
	public static final int EC_RN_LOCK_FAIL = -3002;
	public static final int EC_RN_DEADLOCK = -3003;
	/**
	 * The runtime transaction codes run from -3050 to -3055. The invalid savepoint name here,
	 * -3051, is separate from EC_INVALID_SAVEPOINT_NAME (-1029) and ECJDBC_INVALID_SAVEPOINT_NAME
	 * (6051).
	 */
	public static final int EC_RN_SET_TRANS = -3050;
	public static final int EC_RN_INVALID_SAVEPNT_NAME = -3051;
	public static final int EC_RN_TRANS_ACTIVE		= -3052;
	public static final int EC_RN_OBJECT_BUSY	= -3054;
	public static final int EC_RN_PLAN_ALREADY_EXIST = -3055;
	
	/**
	 * Constraint violations fill -3100 to -3109 without a gap, so one range check catches any key,
	 * unique, check, foreign-key or not-null violation.
	 */
	public static final int EC_RN_DUP_KEY = -3100;
	public static final int EC_RN_INSERT_NULL_PK_VALUE = -3101;
	public static final int EC_RN_VIOLATE_UNIQUE_CONSTRAINT = -3102;
	public static final int EC_RN_WITH_CHECK_OPTION = -3103;
	public static final int EC_RN_VIOLATE_CHECK_CONSTRAINT = -3104;
	/**
	 * EC_RN_CHECK_CONSTRAINT (-3105) is a separate value from EC_RN_VIOLATE_CHECK_CONSTRAINT
	 * (-3104), one step before it.
	 */
	public static final int EC_RN_CHECK_CONSTRAINT = -3105;
	public static final int EC_RN_REFERENCED_CONSTRAINT = -3106;
	public static final int EC_RN_FK_REFERENCE_CONSTRAINT = -3107;
	public static final int EC_RN_VIOLATE_PRI_KEY_CONSTRAINT = -3108;
	public static final int EC_RN_VIOLATE_NOT_NULL_CONSTAINT = -3109;
	
	/**
	 * Parameter errors span -3200 to -3207. The record-size code EC_RN_REC_OUT_OF_MAX_SIZE (-3202)
	 * sits inside this range, so a range test here also takes it in.
	 */
	public static final int EC_RN_NO_PARAM_VALUE = -3200;
	public static final int EC_RN_INVALID_DATA = -3201;
	public static final int EC_RN_REC_OUT_OF_MAX_SIZE = -3202;
	public static final int EC_RN_INVALID_ARG_DATA = -3203;
	public static final int EC_RN_NEED_MORE_PARAMS = -3204;
	public static final int EC_RN_PARAM_NUM_MISMATCH = -3205;
	public static final int EC_RN_ERROR_IN_USING_EXPR_LIST = -3206;
	public static final int EC_RN_NUM_MISMATCH = -3207;
	
	public static final int EC_RN_OBJ_NOT_EXISTS = -3300;
	public static final int EC_RN_INVALID_DB_OBJECT = -3301;
	public static final int EC_RN_DB_OFFLINE = -3302;
	public static final int EC_RN_INVALID_STMT_ID = -3303;
	public static final int EC_RN_INVALID_DATA_FILE_NAME = -3304;
	public static final int EC_RN_INVALID_CONTROL_FILE = -3305;
	public static final int EC_RN_INVALID_CURSOR_STATE = -3306;
	public static final int EC_RN_INVALID_OP_IN_CURSOR = -3307;
	public static final int EC_RN_TEMPORARY_TABLE_NOT_EXIST = -3308;
	public static final int EC_RN_OBJECT_MODIFIED = -3309;
	public static final int EC_RN_CURDB_NOT_SYSTEM = -3310;
	public static final int EC_RN_DB_CORRUPT = -3311;
	
	/**
	 * The three file-creation failures, -3312 to -3314, continue the object range that starts at
	 * -3300. They also differ from the startup control-file code EC_CTL_FILE_ERROR (-106).
	 */
	public static final int EC_RN_CTL_FILE_CREATE_FAIL = -3312;   
	public static final int EC_RN_LOG_FILE_CREATE_FAIL = -3313;   
	public static final int EC_RN_DTA_FILE_CREATE_FAIL = -3314;   
	public static final int EC_RN_INVALID_DB_NAME = -3315;        
	public static final int EC_RN_INVALID_LOGIN_NAME = -3316;     
	public static final int EC_RN_INVALID_USER_NAME = -3317;      
	public static final int EC_RN_INVALID_SCHEMA_NAME = -3318;    
	public static final int EC_RN_INVALID_TABLE_NAME = -3319;     
	public static final int EC_RN_INVALID_TV_NAME = -3320;        
	public static final int EC_RN_INVALID_INDEX_NAME = -3321;     
	public static final int EC_RN_INVALID_COL_NAME = -3322;
	public static final int EC_RN_TABLE_NO_CLUSTER_PK = -3323;
	public static final int EC_RN_TABLE_NO_DUPLICATE = -3324;
	public static final int EC_RN_TABLE_SAME_DUPLICATE = -3325;  
	public static final int EC_RN_INVALID_CURSOR_STMT = -3326;
	
	public static final int EC_RN_OBJ_ALREADY_EXISTS = -3327;
	
	public static final int EC_RN_INVALID_VALUE_QUERY = -3400;
	public static final int EC_RN_TOO_MANY_SEL_INTO_ROWS = -3401;
	public static final int EC_RN_FAIL_TO_BUILD_COL_WITH_BLOB = -3402;
	public static final int EC_RN_TOO_MANY_PATTERNS = -3403;
	/**
	 * The statement timeout, -3404, is in the execution block that runs from -3400 to -3415.
	 */
	public static final int EC_RN_STMT_TIMEOUT = -3404;
	public static final int EC_RN_INVALID_EXEC_STMT_IN_PLBLK = -3405;
	public static final int EC_RN_CONTEXTINDEX_RUNTIME_ERROR = -3406;
	public static final int EC_RN_DEL_NONE = -3407;
	public static final int EC_RN_TRY_TO_MODIFY_IDENT_COL = -3408;
	public static final int EC_RN_SET_IDENTINS_ALREADY_SET = -3409;
	public static final int EC_RN_SET_IDENTINS_NOT_SET = -3410;
	public static final int EC_RN_SET_IDENTINS_OTHER_SET = -3411;
	public static final int EC_RN_TOO_MANY_NESTED_LEVEL = -3412;
	
	
	public static final int EC_RN_FUNC_NOT_RET_VAL = -3413;
	public static final int EC_RN_NOT_ENOUGH_CTX_STACK_SIZE = -3414;
	public static final int EC_RN_NO_ACC_PRIVILEGE = -3415;
	/* backup相关错误 */
	
	public static final int EC_BAK_BASE                = -3500-0;
	/**
	 * Backup codes are written as -3500 minus an offset, which the compiler folds into one
	 * constant. EC_BAK_BASE is -3500, EC_BAK_UNKNOWN is -3500-1 = -3501 and EC_BAK_INVALID_MAXSIZE
	 * is -3500-22 = -3522.
	 */
	public static final int EC_BAK_UNKNOWN             = -3500-1; 
	public static final int EC_BAK_NO_REDO             = -3500-2; 
	public static final int EC_BAK_NO_ARCH             = -3500-3; 
	public static final int EC_BAK_CTL_READ            = -3500-4; 
	public static final int EC_BAK_BASE_INFO           = -3500-5; 
	public static final int EC_BAK_FILE_LIST           = -3500-6; 
	public static final int EC_BAK_FILE_CREATE         = -3500-7; 
	public static final int EC_BAK_LOG_FILE            = -3500-8; 
	public static final int EC_BAK_CTL_FILE            = -3500-9; 
	public static final int EC_BAK_INFO_WRITE          = -3500-10;
	public static final int EC_BAK_SYS_STATUS          = -3500-11;
	public static final int EC_BAK_DATA_FILE           = -3500-12;
	public static final int EC_BAK_PARAMENT            = -3500-13;
	public static final int EC_BAK_DUP                 = -3500-14;
	public static final int EC_BAK_FILE_EXISTS         = -3500-15;
	public static final int EC_BAK_DB_STATUS           = -3500-16;
	public static final int EC_BAK_BAK_LST_ADD         = -3500-17;
	public static final int EC_BAK_PATHNAME            = -3500-18;
	public static final int EC_BAK_NO_PRIVILEGE        = -3500-19;
	public static final int EC_BAK_BASE_DB_VERSION     = -3500-20;
	public static final int EC_BAK_DB_OFFLINE          = -3500-21;
	public static final int EC_BAK_INVALID_MAXSIZE     = -3500-22;
	
	/* restore相关错误 */
	public static final int EC_RES_UNKNOWN              = -3500-51;
	/**
	 * Restore codes use the same base with offsets from 51, so they span -3551 (EC_RES_UNKNOWN) to
	 * -3579 (EC_RES_DB_NAME) and never overlap the backup range from -3500 to -3522.
	 */
	public static final int EC_RES_NO_DB                = -3500-52;
	public static final int EC_RES_CTL_FILE             = -3500-53;
	public static final int EC_RES_SYS_DB               = -3500-54;
	public static final int EC_RES_BASE_BACKUP          = -3500-55;
	public static final int EC_RES_BAK_FILE_LIST        = -3500-56;
	public static final int EC_RES_BAK_FILE             = -3500-57;
	public static final int EC_RES_DATA_FILE            = -3500-58;
	public static final int EC_RES_LOG_FILE             = -3500-59;
	/**
	 * The offset expression evaluates to -3500-61 = -3561.
	 */
	public static final int EC_RES_BACKUP               = -3500-61;
	public static final int EC_RES_PAGE_SIZE            = -3500-62;
	public static final int EC_RES_EXTENT_SIZE          = -3500-63;
	public static final int EC_RES_CASE_SENSITIVE       = -3500-64;
	public static final int EC_RES_ROWID_SIZE           = -3500-65;
	public static final int EC_RES_LOG_PAGE_SIZE        = -3500-66;
	public static final int EC_RES_UNICODE_FLAG         = -3500-67;
	public static final int EC_RES_NO_PRIVILEGE         = -3500-68;
	public static final int EC_RES_DB_VERSION           = -3500-69;
	public static final int EC_RES_FILE_VER             = -3500-70;
	public static final int EC_RES_FILE_LOST            = -3500-71;
	public static final int EC_RES_ENABLE_POLICY        = -3500-72;
	public static final int EC_RES_SET_CTL_FILE_PATH    = -3500-73;
	public static final int EC_RES_IDENTICAL_FILE_ID    = -3500-74;
	public static final int EC_RES_INVALID_FILE_ID      = -3500-75;
	public static final int EC_RES_ARCH_PATH_NUM        = -3500-76;
	public static final int EC_RES_DATA_FILE_RW         = -3500-77;
	public static final int EC_RES_DEC_INT64_FLAG       = -3500-78;
	public static final int EC_RES_DB_NAME              = -3500-79;
	
	
	/*  session info 相关错误 */
	public static final int EC_SESS_INFO_NOT_ACTIVE         = -3600;
		
	/* performance相关错误 */
	public static final int EC_TRACE_ALREADY_EXISTS         = -3601;
	/**
	 * The session code -3600 and the trace codes -3601 to -3604 form one unbroken run. A trace
	 * that already exists (-3601) and a trace file that already exists (-3604) are different
	 * values.
	 */
	public static final int EC_INVALID_TRACE_EVT_NAME       = -3602;
	public static final int EC_TRACE_NOT_EXISTS             = -3603;
	public static final int EC_TRACE_FILE_ALREADY_EXISTS    = -3604;
	
			 
	/*  JOB相关错误                                               */
		
	public static final int EC_OPERATOR_NOT_EXISTS         = -3700;
	/**
	 * Scheduling objects get blocks twenty apart: operators from -3700, alerts from -3720 and jobs
	 * from -3740. In each pair the not-exists code is followed by the already-exists code, as with
	 * -3744 and -3745 for job schedules.
	 */
	public static final int EC_OPERATOR_ALREADY_EXISTS     = -3701;
	public static final int EC_OPERATOR_IS_USED            = -3702;
		
	public static final int EC_ALERT_NOT_EXISTS            = -3720;
	public static final int EC_ALERT_ALREADY_EXISTS        = -3721;
	public static final int EC_ALERT_IS_USED               = -3722;
		
	public static final int EC_ALERT_OPERATOR_NOT_EXISTS   = -3723;
	public static final int EC_ALERT_OPERATOR_ALREADY_EXISTS = -3724;
		
	public static final int EC_JOB_NOT_EXISTS              = -3740;
	public static final int EC_JOB_ALREADY_EXISTS          = -3741;
	public static final int EC_JOB_STEP_NOT_EXISTS         = -3742;
	public static final int EC_JOB_STEP_ALREADY_EXISTS     = -3743;
	public static final int EC_JOB_SCHEDULE_NOT_EXISTS     = -3744;
	public static final int EC_JOB_SCHEDULE_ALREADY_EXISTS = -3745;
	public static final int EC_JOB_ALERT_NOT_EXISTS        = -3746;
	public static final int EC_JOB_ALERT_ALREADY_EXISTS    = -3747;	
		
	/**
	 * Connection codes start at -3800 and are negative. The driver-level connection codes
	 * ECJDBC_COMMUNITION_ERROR (6001) and ECJDBC_CONNECTION_CLOSED (6060) are positive, so a sign
	 * test separates these from those.
	 */
	public static final int	EC_CONNECT_LOST			=-3800;
	public static final int EC_EXCEDD_MAX_SESSION_LIMIT     = -3801;// 已达到最大连接数限制
	public static final int EC_EXCEED_MAX_SESSION_PER_USER  = -3802;//已达到每个用户最大连接数限制
	public static final int EC_CONNECT_CAN_NOT_ESTABLISHED  = -3803; // 不能建立新的连接，已经达到最大连接数限制
	
	/* ODBC，JDBC相关结果返回 */
	public static final int ECJDBC_COMMUNITION_ERROR =6001;					
	/**
	 * The driver-level codes start at 6001, far above every positive warning value. A test of code
	 * > 6000 therefore picks out exactly this band among the constants declared here.
	 */
	public static final int ECJDBC_MSG_CHECK_ERROR = 6002;					
	public static final int ECJDBC_SQL_IS_EMPTY = 6003;					
	public static final int ECJDBC_OVER_FLOW = 6004;						
	public static final int ECJDBC_INVALID_TIME_INTERVAL = 6005; 		
	public static final int ECJDBC_UNSUPPORTED_TYPE = 6006;				
	public static final int ECJDBC_DATA_CONVERTION_ERROR = 6007; 		
	public static final int ECJDBC_READ_ONLY_CONNECTION = 6008;			
	public static final int ECJDBC_INVALID_SQL_TYPE = 6009;				
	
	public static final int ECJDBC_INVALID_SEQUENCE = 6010;				
	
	/**
	 * An invalid database name has three values: 6011 here, EC_INVALID_DB_NAME (-1000) and
	 * EC_RN_INVALID_DB_NAME (-3315). Each matches only its own name.
	 */
	public static final int ECJDBC_INVALID_DB_NAME = 6011;
	public static final int ECJDBC_INVALID_DIGITAL_FORMAT = 6012;			
	public static final int ECJDBC_INVALID_DATA_FORMAT = 6013;			
	public static final int ECJDBC_INVALID_TIME_FORMAT = 6014;			
	public static final int ECJDBC_INVALID_DATETIME_FORMAT = 6015;		
	
	public static final int ECJDBC_INVALID_COLUMN_TYPE = 6016;			
	public static final int ECJDBC_INVALID_COLUMN_NAME = 6017;			
	public static final int ECJDBC_INVALID_BIGDIGITAL_FORMAT = 6018;		
	public static final int ECJDBC_INVALID_RESULTSET_TYPE = 6019;			
	public static final int ECJDBC_INVALUID_ROW_NUMBER = 6020;			
	public static final int ECJDBC_EMPTY_RESULTSET = 6021;				
	public static final int ECJDBC_INVALID_CURSOR_MOVE_DIRECTION = 6022;	
	public static final int ECJDBC_FORWORD_ONLY_RESULTSET = 6023;			
	public static final int ECJDBC_NOT_ALLOW_NULL = 6024;					
	public static final int ECJDBC_INVALID_CATALOG = 6025;				
	
	public static final int ECJDBC_RESULTSET_NOT_IN_INSERT_STATUS = 6026; 
	public static final int ECJDBC_RESULTSET_IS_READ_ONLY = 6029;
	public static final int ECJDBC_UNSUPPORED_INTERFACE = 6030;			
	
	/**
	 * ECJDBC_INVALID_SEQUENCE_NUMBER (6032) is distinct from ECJDBC_INVALID_SEQUENCE (6010) and
	 * from the server's EC_INVALID_SEQUENCE_NAME (-1023).
	 */
	public static final int ECJDBC_INVALID_SEQUENCE_NUMBER = 6032;		
	public static final int ECJDBC_INVALID_RETURN_VALUE = 6033;			
	public static final int ECJDBC_RESULTSET_CLOSED = 6034;				
	public static final int ECJDBC_STATEMENT_HANDLE_CLOSED = 6035;		
	public static final int ECJDBC_INVALID_PARAMETER_VALUE = 6036;		
	
	public static final int ECJDBC_INVALID_TRAN_ISOLATION = 6038; 		
	/**
	 * The five auto-commit codes, 6039 to 6043, are contiguous. One range test covers savepoint,
	 * rollback-to-savepoint, release, commit and rollback calls made in auto-commit mode.
	 */
	public static final int ECJDBC_SAVEPOINT_IN_AUTOCOMMIT_MODE = 6039;	
	public static final int ECJDBC_ROLLBACK_TO_SAVEPOINT_IN_AUTOCOMMIT_MODE = 6040;		
	public static final int ECJDBC_RELEASE_SAVEPOINT_IN_AUTOCOMMIT_MODE = 6041;			
	public static final int ECJDBC_COMMIT_IN_AUTOCOMMIT_MODE = 6042;
	public static final int ECJDBC_ROLLBACK_IN_AUTOCOMMIT_MODE = 6043;
	
	public static final int ECJDBC_INVALID_INPUT_PARAMETER_VALUE = 6044;
	public static final int ECJDBC_INVALID_OUTPUT_PARAMETER_VALUE = 6045;
	public static final int ECJDBC_CANNOT_GET_SAVEPOINT_ID = 6046;
	public static final int ECJDBC_CANNOT_GET_SAVEPOINT_NAME = 6047;
	public static final int ECJDBC_UNKNOWN_PARAMETER_TYPE = 6048;
	public static final int ECJDBC_INVALID_SCALE = 6049;
	public static final int ECJDBC_INVALID_PARAMETER_NAME = 6050;
	public static final int ECJDBC_INVALID_SAVEPOINT_NAME = 6051;
	public static final int ECJDBC_PARAMETER_PREC_TOO_BIG = 6052;
	public static final int ECJDBC_SAVEPOINT_RELEASED = 6053;
	public static final int ECJDBC_UNBINDED_PARAMETER = 6054;
	public static final int ECJDBC_INVALID_CURSOR_VALUE = 6055;
	public static final int ECJDBC_INVALID_LENGTH_OR_OFFSET = 6057;
	public static final int ECJDBC_CONNECTION_CLOSED = 6060;
	
	/**
	 * The negotiation and Kerberos failures, 6061 to 6063, continue straight on from
	 * ECJDBC_CONNECTION_CLOSED (6060).
	 */
	public static final int ECJDBC_NEGOTIATE_FAIL = 6061;
	public static final int ECJDBC_KERBEROS_FAIL  = 6062;
	public static final int ECJDBC_GET_FQDN_FAIL  = 6063;
	
	/**
	 * These two use the EC_ prefix, not ECJDBC_, although their values, 6064 and 6065, continue
	 * the driver-level band. A search by the ECJDBC_ prefix misses them, while a test of code >
	 * 6000 includes them.
	 */
	public static final int EC_CONNECTION_SWITCHED = 6064;
	public static final int EC_APP_CONN_FAIL = 6065;

	
}
