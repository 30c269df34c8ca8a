package dm6.jdbc.driver;

import dm6.jdbc.dbaccess.Const;
import dm6.jdbc.dbaccess.DBError;
import dm6.jdbc.dbaccess.ErrorDefinition;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * Answers ParameterMetaData from the parameter array taken from the statement's dbInfo at
 * construction. Parameter numbers are 1-based.
 */
public class DmdbParameterMetaData extends DmdbDataTypeMetaData implements ParameterMetaData
{
	 DmdbParameterMetaData(DmdbPreparedStatement pstmt)
	 {
		 stmt = pstmt;
		 // The array reference is read once here. If dbInfo later holds a different array, this
		 // object does not see it.
		 paramsInfo = stmt.dbInfo.getParamsInfo();		 
	 }
	 
    /**
     * <p>Retrieve the number of parameters
     * in the <code>PreparedStatement</code> 
     * object for which this 
     * <code>ParameterMetaData</code> object
     * contains information.
     *
     * @returns the number of parameters
     * @exception SQLException if a database access error occurs
     */
	 public int getParameterCount() throws SQLException 
	 {
		 // A null array means no parameters, so checkIndex rejects every number.
		 if(paramsInfo == null)
			 return 0;
		 return paramsInfo.length;
	 }
	 
    /**
     * <p>Retrieve whether null values are
     * allowed in the designated parameter.
     *
     * @param param the first
     * parameter is 1, the second is 2, ...
     * @see ParameterMetaData#parameterNoNulls
     * @see ParameterMetaData#parameterNullable
     * @see ParameterMetaData#parameterNullableUnknown
     * @returns the nullability status of the 
     * given parameter
     * @exception SQLException if a database access error occurs
     */
	 public int isNullable(int param) throws SQLException 
	 {
		 checkIndex(param);
		 boolean nullable = paramsInfo[param-1].getNullable();
		 // Only two states come from the flag; parameterNullableUnknown is never returned.
		 return (nullable ? parameterNullable : parameterNoNulls);
	 }
	 
	 /**
	  * These fields hide the ParameterMetaData constants of the same names, and their values equal
	  * the interface's. Callers compare results against the interface constants, so the values
	  * must not change.
	  */
	 int parameterNoNulls = 0;
	 int parameterNullable = 1;
	 int parameterNullableUnknown = 2;
	 
    /**
     * Retrieve whether values for the designated parameter
     * can be signed numbers.
     *
     * @param param the first parameter is 1, 
     * the second is 2, ...
     * @returns true if so; false otherwise  
     * @exception SQLException if a database access error occurs
     */
	 public boolean isSigned(int param) throws SQLException 
	 {
		 checkIndex(param);
		 int dataType = paramsInfo[param-1].getJdbcSqlType();
		 return signed(dataType);
	 }
	 
    /**
     * <p>Get the designated parameter's specified column size.
     * 
     * <p>The returned value represents the maximum column size
     * for the given parameter.
     * For numeric data, this is the maximum precision.
     * For character data, this is the length in characters.
     * For datetime datatypes, this is the length in characters
     * of the String representation (assuming the 
     * maximum allowed precision of the fractional seconds
     * component).
     * For binary data, this is the length in bytes.  For the ROWID
     * datatype, this is the length in bytes.  0 is returned for data
     * types where the column size is not applicable.
     *
     * @param param the first parameter is 1,
     * the second is 2, ...
     * @returns precision
     * @exception SQLException if a database access error occurs
     */
	 public int getPrecision(int param) throws SQLException 
	 {
		 checkIndex(param);
		 return paramsInfo[param-1].getPrecision();
	 }
	 
    /**
     * Get the designated parameter's number of digits to right of the
     * decimal point.
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @returns scale
     * @exception SQLException if a database access error occurs
     */
	 public int getScale(int param) throws SQLException 
	 {
		 checkIndex(param);
		 return paramsInfo[param-1].getScale();
	 }
	 
    /**
     * <p>Retrieve the designated parameter's SQL type.
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @returns SQL type from java.sql.Types
     * @exception SQLException if a database access error occurs
     * @see java.sql.Types
     */
	 public int getParameterType(int param) throws SQLException 
	 {
		 checkIndex(param);
		 return paramsInfo[param-1].getJdbcSqlType();
	 }
	 
    /**
     * <p>Retrieve the designated parameter's database-specific
     * type name.
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @returns type name used by the database.  If the parameter type is
     * a user-defined type, then a fully-qualified type name is returned.
     * @exception SQLException if a database access error occurs
     */
	 public String getParameterTypeName(int param) throws SQLException 
	 {
		 checkIndex(param);
		 String typeName = paramsInfo[param-1].getTypeName(); 
		 // A null or empty server name falls back to a name built from the C type, JDBC type and
		 // interval scale.
		 if(typeName == null || typeName.equals(""))
		 {
			 int dataType = paramsInfo[param-1].getCType();
			 int jdbcType = paramsInfo[param-1].getJdbcSqlType();
			 int scale = paramsInfo[param-1].getOrigIntervalScale();
			 typeName = getTypeName(dataType,jdbcType,scale);
		 }
		return typeName;
	 }
	 
    /**
     * <p>Retrieve the fully-qualified name of the Java class whose instances 
     * should be passed to the method <code>PreparedStatement.setObject</code>.
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @returns the fully-qualified name of the class in the Java programming 
     * language that would be used by the method 
     * <code>PreparedStatement.setObject</code> to set the value
     * of the designated parameter.
     * @exception SQLException if a database access error occurs
     */
	 public String getParameterClassName(int param) 
	 	throws SQLException
	{
		checkIndex(param);
		int dataType =paramsInfo[param-1].getJdbcSqlType();
		return getClassName(dataType);
	}
	 
	 /**
	  * Same values as the interface's parameterMode constants. Keep them equal for the same reason
	  * as the nullability ones.
	  */
	 int parameterModeUnknown = 0;
	 int parameterModeIn = 1;
	 int parameterModeInOut = 2;
	 int parameterModeOut = 4;


    /**
     * <p>Retrieve the designated parameter's mode.
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @returns mode of the parameter; one of 
     * ParameterMetaData.parameterModeIn, 
     * ParameterMetaData.parameterModeOut, or
     * ParameterMetaData.parameterModeInOut
     * ParameterMetaData.parameterModeUnknown.
     * @exception SQLException if a database access error occurs
     */
	 public int getParameterMode(int param) 
	 	throws SQLException
	{
		 checkIndex(param);
		 int jdbcInOutType = parameterModeUnknown;
		 int dmInOutType = paramsInfo[param-1].getInOutType();
		 
		 // Server codes map as 0 to in, 1 to out and 2 to in-out; any other code gives unknown.
		 switch(dmInOutType)
		 {
		 case Const.DM_PARA_IO_IN:
			 if( stmt.dbInfo.getRetStmtType() == Const.RET_DML_INSERT)
				 //the input parameter of procedure is unknown type.
				 jdbcInOutType = parameterModeUnknown;
			 else jdbcInOutType = parameterModeIn;
			 break;
		 case Const.DM_PARA_IO_OUT:
			 jdbcInOutType = parameterModeOut;
			 break;
		 case Const.DM_PARA_IO_INOUT:
			 jdbcInOutType = parameterModeInOut;
			 break;
		 default:
			 break;
		 }
		 return jdbcInOutType;
	}

	DmdbStatement stmt = null;
	DmdbParameter[] paramsInfo = null;

	/**
     * Check if i is valid index
     *
     * @param i index to check
     * @exception SQLException if i is not valid index
     */
	void checkIndex(int i) throws SQLException
	{
		// Valid numbers run from 1 to the count. With no parameters, every number fails with 6032.
		if (i < 1 || i > getParameterCount())
		{
			DBError.throwSQLException(ErrorDefinition.ECJDBC_INVALID_SEQUENCE_NUMBER);
		}
	}


}//class DmdbParameterMetaData
