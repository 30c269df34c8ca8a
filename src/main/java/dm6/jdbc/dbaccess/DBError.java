/*
 * Turns numeric error and warning codes into JDBC exceptions and warnings. A code is first looked
 * up in the exact-match table mappings, then in the inclusive numeric ranges, and otherwise gets
 * SQLState "22000". Message text comes only from the exact-match table. The throw helpers build a
 * SQLException from that state and message, while addSQLWarning chains warnings onto an existing
 * SQLWarning. Both tables are static and built once when the class initializes, so every method
 * reads the same shared data and no setup call is needed.
 */
package dm6.jdbc.dbaccess;

import dm6.jdbc.util.SQLStateMapping;
import dm6.jdbc.util.SQLStateRange;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * All behaviour is static, so callers use the class name directly; an instance made with the
 * public constructor carries no state of its own.
 */
public class DBError
{

    public static boolean useSQLState = false;

    public DBError()
    {
    }

    /**
     * Returns normally, without throwing, when errorCode is 0 or 13, so a caller may pass any
     * status code through this method. Any other code throws with the caller's own message and a
     * state taken from the tables.
     */
    public static void throwSQLException(String message, int errorCode)
        throws SQLException
    {
        // codes 0 and 13 are not reported as errors
        if(errorCode != 0 && errorCode != 13)
        {
            // The state comes from the tables, not the caller, so it always agrees with the other
            // helpers; for example -2503 gives 22012.
            String sqlState = getSQLStateByErrorCode(errorCode);
            throw new SQLException(message, sqlState, errorCode);
        }
    }

    /**
     * The tables are not consulted, so the exception has only the message, with a null SQLState
     * and vendor code 0.
     */
    public static void throwSQLException(String message)
        throws SQLException
    {
        throw new SQLException(message);
    }

    /**
     * Unlike the two-argument form, this throws for every code, including 0 and 13. The message is
     * the table text, so a code whose entry is empty, or which only matches a range (such as 150),
     * produces an exception with an empty message.
     */
    public static void throwSQLException(int errorCode)
        throws SQLException
    {
        String sqlState = getSQLStateByErrorCode(errorCode);
        String message = getErrorInfoByErrorCode(errorCode);
        throw new SQLException(message, sqlState, errorCode);
    }

    /**
     * Exact matches are checked before ranges, so an entry in mappings wins over any range holding
     * the same code. Within each array the first match in declaration order is returned. A code
     * found in neither array, such as 7000, falls through to 22000.
     */
    public static String getSQLStateByErrorCode(int errorCode)
    {
        for(int j = 0; j < mappings.length; j++)
            if(errorCode == mappings[j].err)
                return mappings[j].SQLState;

        // Both bounds are inclusive, so 101 and 203 both give 01000. For negative spans low is the
        // more negative value, so -1997 through -1900 give 42000.
        for(int k = 0; k < ranges.length; k++)
            if(errorCode >= ranges[k].low && errorCode <= ranges[k].high)
                return ranges[k].SQLState;

        // fallback state for unknown codes
        return "22000";
    }

    /**
     * Reads only the exact-match table and ignores ranges, returning the empty string when no
     * entry exists. Many database codes also store an empty string, so an empty result does not
     * show that the code is unknown.
     */
    public static String getErrorInfoByErrorCode(int errorCode)
    {
        for(int j = 0; j < mappings.length; j++)
            if(errorCode == mappings[j].err)
                return mappings[j].errInfo;

        return "";
    }

    /**
     * Always throws, because the one-argument throwSQLException exempts no code. Message and state
     * come from whatever entry matches ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE.
     */
    public static void throwUnsupportedSQLException()
        throws SQLException
    {
        throwSQLException(ErrorDefinition.ECJDBC_UNSUPPORED_INTERFACE);
    }

    /**
     * Builds the new warning from the tables, then either starts a chain with it or attaches it
     * behind the given warning. Callers must keep the returned value, since it is the head of the
     * chain when warning was null.
     */
    public static SQLWarning addSQLWarning(SQLWarning warning, int warningCode)
    {
        String sqlState = getSQLStateByErrorCode(warningCode);
        String message = getErrorInfoByErrorCode(warningCode);
        SQLWarning newWarning = new SQLWarning(message, sqlState, warningCode);
        if(warning == null)
        {
            warning = newWarning;
        } else
        {
            // setNextWarning appends to the end of an existing chain, so repeated calls keep the
            // warnings in call order.
            warning.setNextWarning(newWarning);
        }
        return warning;
    }

    /**
     * Only the message text carries over. The SQLState, the vendor code and the original exception
     * as a cause are all dropped, and the method always throws.
     */
    public static void SQLToIOException(SQLException sqlEx)
        throws IOException
    {
        throw new IOException(sqlEx.getMessage());
    }

    /**
     * Resolves a code in the same order as getSQLStateByErrorCode: the exact table, then the
     * inclusive ranges, then 22000. For example, -3105 falls in the -3109..-3100 range and gives
     * 23000.
     */
    public static String ErrorToSQLState(int errorCode)
    {
        for(int j = 0; j < mappings.length; j++)
            if(errorCode == mappings[j].err)
                return mappings[j].SQLState;

        for(int k = 0; k < ranges.length; k++)
            if(errorCode >= ranges[k].low && errorCode <= ranges[k].high)
                return ranges[k].SQLState;

        return "22000";
    }

    /**
     * Each entry pairs a code with its SQLState and message. Message text for the positive driver
     * codes is read from Const.res while the class initializes, so it is fixed once the class is
     * loaded. Most negative database codes carry an empty message. Lookups scan this array in
     * order and stop at the first equal code.
     */
    static final SQLStateMapping mappings[] = {
        new SQLStateMapping(100, "02000", ""), new SQLStateMapping(0, "00000", ""), new SQLStateMapping(-600, "42000", ""), new SQLStateMapping(-601, "30000", ""), new SQLStateMapping(-603, "42000", ""), new SQLStateMapping(-604, "30000", ""), new SQLStateMapping(-605, "42000", ""), new SQLStateMapping(-651, "08000", ""), new SQLStateMapping(-1000, "3D000", ""), new SQLStateMapping(-1001, "3D000", ""), 
        new SQLStateMapping(-1006, "0P000", ""), new SQLStateMapping(-1007, "3F000", ""), new SQLStateMapping(-1029, "3B000", ""), new SQLStateMapping(-1031, "34000", ""), new SQLStateMapping(-1035, "3D000", ""), new SQLStateMapping(-1061, "0P000", ""), new SQLStateMapping(-1100, "25006", ""), new SQLStateMapping(-1101, "25000", ""), new SQLStateMapping(-1200, "28000", ""), new SQLStateMapping(-1402, "27000", ""), 
        new SQLStateMapping(-1403, "27000", ""), new SQLStateMapping(-1404, "09000", ""), new SQLStateMapping(-1701, "2201B", ""), new SQLStateMapping(-2500, "22000", ""), new SQLStateMapping(-2501, "22000", ""), new SQLStateMapping(-2502, "22000", ""), new SQLStateMapping(-2503, "22012", ""), new SQLStateMapping(-2504, "22021", ""), new SQLStateMapping(-2505, "22000", ""), new SQLStateMapping(-2506, "22000", ""), 
        new SQLStateMapping(-2507, "22019", ""), new SQLStateMapping(-2508, "22001", ""), new SQLStateMapping(-2511, "22000", ""), new SQLStateMapping(-2512, "22008", Const.res.getString("DM_SQLSTATE_22008")), new SQLStateMapping(-2513, "22000", ""), new SQLStateMapping(-2514, "22000", ""), new SQLStateMapping(-2515, "22007", ""), new SQLStateMapping(-2518, "22015", ""), new SQLStateMapping(-2519, "22007", ""), new SQLStateMapping(-2520, "22000", ""), 
        new SQLStateMapping(-2522, "22000", ""), new SQLStateMapping(-2523, "22000", ""), new SQLStateMapping(-2524, "22007", ""), new SQLStateMapping(-2525, "22000", ""), new SQLStateMapping(-3050, "25000", ""), new SQLStateMapping(-3051, "3B001", ""), new SQLStateMapping(-3201, "22000", ""), new SQLStateMapping(-3306, "24000", ""), new SQLStateMapping(-3315, "3D000", ""), new SQLStateMapping(-3318, "3F000", ""), 
        new SQLStateMapping(-3415, "42000", ""), new SQLStateMapping(-3800, "08000", ""), new SQLStateMapping(-3801, "08000", ""), new SQLStateMapping(-3802, "08000", ""), new SQLStateMapping(-3803, "08004", ""), new SQLStateMapping(6064, "HY000", Const.res.getString("error.connectionSwitched")), new SQLStateMapping(6001, "08S01", Const.res.getString("error.cumunationError")), new SQLStateMapping(6002, "HY021", Const.res.getString("error.msgCheckError")), new SQLStateMapping(6003, "40003", Const.res.getString("error.sqlIsNullOrEmpty")), new SQLStateMapping(6004, "22003", Const.res.getString("error.overflow")), 
        new SQLStateMapping(6005, "22007", Const.res.getString("error.invalidTimeIntervalValue")), new SQLStateMapping(6006, "HY004", Const.res.getString("error.unsupportedType")), new SQLStateMapping(6007, "HY096", Const.res.getString("error.dataConvertionError")), new SQLStateMapping(6008, "01001", Const.res.getString("error.readOnlyConnection")), new SQLStateMapping(6009, "HY004", Const.res.getString("error.invalidSqlType")), new SQLStateMapping(6010, "HY093", Const.res.getString("error.invalidSequence")), new SQLStateMapping(6011, "3D000", Const.res.getString("error.invalidDbName")), new SQLStateMapping(6012, "22003", Const.res.getString("error.invalidDigitalTypeFormat")), new SQLStateMapping(6013, "22007", Const.res.getString("error.invalidDateTypeFormat")), new SQLStateMapping(6014, "22007", Const.res.getString("error.invalidTimeTypeFormat")), 
        new SQLStateMapping(6015, "22007", Const.res.getString("error.invalidDateTimeTypeFormat")), new SQLStateMapping(6016, "HY004", Const.res.getString("error.invalidColumnType")), new SQLStateMapping(6017, "HY111", Const.res.getString("error.invalidColumnName")), new SQLStateMapping(6018, "22003", Const.res.getString("error.invalidBigDecimalTypeFormat")), new SQLStateMapping(6019, "01001", Const.res.getString("error.invalidResultsetType")), new SQLStateMapping(6020, "HY107", Const.res.getString("error.invalidRowNo")), new SQLStateMapping(6021, "HY020", Const.res.getString("error.emptyResultset")), new SQLStateMapping(6022, "HYC00", Const.res.getString("error.invalidCursorMoveDirection")), 
        new SQLStateMapping(6023, "HY024", Const.res.getString("error.forwardOnlyResultset")), new SQLStateMapping(6024, "HY024", Const.res.getString("error.notAllowNull")), new SQLStateMapping(6025, "3D000", Const.res.getString("error.invalidDbName")), new SQLStateMapping(6026, "01001", Const.res.getString("error.resultsetNotInInsertStatus")), new SQLStateMapping(6029, "42000", Const.res.getString("error.resultsetInReadOnlyStatus")), new SQLStateMapping(6030, "HYC00", Const.res.getString("error.unsupportedInterfase")), new SQLStateMapping(6032, "42S22", Const.res.getString("error.invalidSequenceNo")), new SQLStateMapping(6033, "HY024", Const.res.getString("error.invalidReturnValue")), new SQLStateMapping(6034, "08007", Const.res.getString("error.resultsetClosed")), new SQLStateMapping(6035, "08007", Const.res.getString("error.statementHandleClosed")), 
        new SQLStateMapping(6036, "HY024", Const.res.getString("error.invalidParameterValue")), new SQLStateMapping(6038, "HYC00", Const.res.getString("error.invalidTranIsolation")), new SQLStateMapping(6039, "HY012", Const.res.getString("error.savepointInAutoCommitMode")), new SQLStateMapping(6040, "HY012", Const.res.getString("error.rollbackToSavepointInAutoCommitMode")), new SQLStateMapping(6041, "HY012", Const.res.getString("error.releaseSavepointInAutoCommitMode")), new SQLStateMapping(6042, "HY012", Const.res.getString("error.commitInAutoCommitMode")), new SQLStateMapping(6043, "HY012", Const.res.getString("error.rollbackInAutoCommitMode")), new SQLStateMapping(6044, "21S01", Const.res.getString("error.invalidInputParameterValue")), new SQLStateMapping(6045, "21S01", Const.res.getString("error.invalidOutParameterValue")), new SQLStateMapping(6046, "42000", Const.res.getString("error.canNotGetSavepointID")), 
        new SQLStateMapping(6047, "42000", Const.res.getString("error.canNotGetSavepointName")), new SQLStateMapping(6048, "22002", Const.res.getString("error.unknownParameterType")), new SQLStateMapping(6049, "HY104", Const.res.getString("error.invalidScale")), new SQLStateMapping(6050, "HY093", Const.res.getString("error.invalidParameterName")), new SQLStateMapping(6051, "HY092", Const.res.getString("error.invalidSavepointName")), new SQLStateMapping(6052, "HY104", Const.res.getString("error.tooBigParameterPrecsicion")), new SQLStateMapping(6053, "HY009", Const.res.getString("error.savepointReleased")), new SQLStateMapping(6054, "21S01", Const.res.getString("error.unbindedParameter")), new SQLStateMapping(6055, "HY024", Const.res.getString("error.invalidCursorValue")), new SQLStateMapping(6057, "22025", Const.res.getString("error.invalidLenOrOffset")), new SQLStateMapping(6060, "08003", Const.res.getString("error.connectionClosedOrNotBuild")), 
        new SQLStateMapping(6061, "08003", Const.res.getString("error.encrypt.negotiate.fail")), new SQLStateMapping(6062, "08003", Const.res.getString("error.init.kerberos.fail")), new SQLStateMapping(6063, "08003", Const.res.getString("error.getFQDN.fail")), new SQLStateMapping(6065, "08003", Const.res.getString("error.appConn.Fail"))
    };
    /**
     * Consulted only after mappings has no exact entry for the code. A range matches nothing
     * unless low is not greater than high. A code such as 150 lands in the first range and gives
     * 01000.
     */
    static final SQLStateRange ranges[] = {
        new SQLStateRange(101, 203, "01000"), new SQLStateRange(-1997, -1900, "42000"), new SQLStateRange(-3109, -3100, "23000")
    };

}
