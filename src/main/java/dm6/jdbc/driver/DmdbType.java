/*
 * Translates the driver's internal column type codes into java.sql.Types values and JDBC
 * precisions, and decodes packed interval type descriptors. CTypeToJdbcType picks the JDBC type,
 * sometimes consulting the field's declared type name, and CPrecToJdbcPrec turns that JDBC type
 * plus a stored precision into a reported precision. Interval descriptors pack the qualifier in
 * bits 8 to 15, the leading precision in bits 4 to 7 and the seconds precision in bits 0 to 3, and
 * three helpers read these fields. Two low-level helpers classify codes as fixed-length and give
 * their stored byte length. All members are static and keep no state.
 */
package dm6.jdbc.driver;

import java.sql.Types;

public class DmdbType {

     static final String VERSION = "6.0.2.81";
     static final String display_VERSION = "6.0.2.81";
     static final String BUILD_TIME = "2012.09.10";
     
     static final String DRIVER_NAME = "dm6.jdbc.driver.DmDriver";
     static final String DATABASE_PRODUCT_VERSION = "6.0.2.30";
     static final int DM_FIX_CHAR = 100;
     
     /**
      * Internal type codes switched on by CTypeToJdbcType, dtype_is_fixed_low and
      * dtype_get_internal_len_low; values 23 to 29 have no constant here.
      */
     static final int DATA_CHAR = 0;
     static final int DATA_VARCHAR2 = 1;
     static final int DATA_VARCHAR = 2;
     static final int DATA_BIT = 3;
     static final int DATA_VARBIT = 4;
     static final int DATA_TINYINT = 5;
     static final int DATA_SMALLINT = 6;
     static final int DATA_INT = 7;
     static final int DATA_INT64 = 8;
     static final int DATA_DEC = 9;
     static final int DATA_FLOAT = 10;
     static final int DATA_DOUBLE = 11;
     static final int DATA_BLOB = 12;
     static final int DATA_BOOLEAN = 13;
     static final int DATA_DATE = 14;
     static final int DATA_TIME = 15;
     static final int DATA_DATETIME = 16;
     static final int DATA_BINARY = 17;
     static final int DATA_VARBINARY = 18;
     static final int DATA_TEXT = 19;
     static final int DATA_INTERVAL_YM = 20;
     static final int DATA_INTERVAL_DT = 21;
     static final int DATA_DEC_INT64 = 22;
     static final int DATA_NULL = 30;
     static final int DATA_UNKNOWN = 53;
     /**
      * Interval qualifier codes, read from bits 8 to 15 of a packed interval descriptor by
      * getIntervalScale and interval_dtype_to_name.
      */
     public static final int INTERVAL_YEAR = 0;
     public static final int INTERVAL_YEAR_TO_MONTH = 1;
     public static final int INTERVAL_MONTH = 2;
     
     public static final int INTERVAL_DAY = 3;
     public static final int INTERVAL_DAY_TO_HOUR = 4;
     public static final int INTERVAL_DAY_TO_MIMUTE = 5;
     public static final int INTERVAL_DAY_TO_SECOND = 6;
     
     public static final int INTERVAL_HOUR = 7;
     public static final int INTERVAL_HOUR_TO_MIMUTE = 8;
     public static final int INTERVAL_HOUR_TO_SECOND = 9;
     
     public static final int INTERVAL_MIMUTE = 10;
     public static final int INTERVAL_MIMUTE_TO_SECOND = 11;
     
     public static final int INTERVAL_SECOND = 12;
     /**
      * Precision reported for Types.VARCHAR when the stored precision is 0.
      */
     public static final int MAX_STRING_LEN = 8188;
     
     /**
      * Stored byte lengths returned by dtype_get_internal_len_low for codes whose size does not
      * depend on the declared length.
      */
     public static final int DATA_BIT_LEN = 1;
     public static final int DATA_TINYINT_LEN = 1;
     public static final int DATA_SMALLINT_LEN = 2;
     public static final int DATA_INT_LEN = 4;
     public static final int DATA_INT64_LEN = 8;
     public static final int DATA_FLOAT_LEN = 4;
     public static final int DATA_DOUBLE_LEN = 8;
     public static final int DATA_DATE_LEN = 3;
     public static final int DATA_TIME_LEN = 5;
     public static final int DATA_DATETIME_LEN = 8;
     public static final int DATA_INTERVAL_YM_LEN = 12;
     public static final int DATA_INTERVAL_DT_LEN = 24;
     public static final int DATA_DEC_INT64_LEN = 8;
     public static final int DATA_NULL_LNE = 4;
     public static final int CURSOR = -10;

     /**
      * Works in three stages, and a nonzero result from an earlier switch is final: fixed
      * precisions for numeric types (BIGINT gives 19 whatever cprec is), then VARCHAR and BOOLEAN,
      * then date and time types, with cprec returned unchanged for anything else. Examples:
      * (Types.VARCHAR, 0) gives 8188, (Types.DECIMAL, 12) gives 12, (Types.TIMESTAMP, 6) gives 26.
      */
     public static final int CPrecToJdbcPrec(int jdbcType,int cprec)
     {
    	 int jdbcPrec = 0;
         switch(jdbcType)
         {
         case Types.BIT:
        	 jdbcPrec = 1;
             break;
         case Types.TINYINT:
        	 jdbcPrec = 3;
             break;
         case Types.BIGINT:
        	 jdbcPrec = 19;
             break;
         case Types.LONGVARBINARY:
         case Types.VARBINARY:
         case Types.BINARY:
         	jdbcPrec=cprec;
         	break;
         case Types.LONGVARCHAR:
        	 jdbcPrec = 2147483643;
             break;
         case Types.NULL:
         case Types.CHAR:
         case Types.NUMERIC:
         case Types.DECIMAL:
         	jdbcPrec=cprec;
         	break;
         case Types.INTEGER:
        	 jdbcPrec = 10;
             break;
         case Types.SMALLINT:
        	 jdbcPrec = 5;
             break;
         case Types.FLOAT:
        	 jdbcPrec = 53;
             break;
         case Types.REAL:
        	 jdbcPrec = 24;
             break;
         case Types.DOUBLE:
        	 jdbcPrec = 53;
             break;
         }

         // Zero falls through, including a zero cprec copied for CHAR, NUMERIC, DECIMAL or binary
         // types, which the last switch's default then returns as 0.
         if (jdbcPrec != 0)
             return jdbcPrec;

         switch(jdbcType)
         {
         case Types.VARCHAR:
             if(cprec != 0)
            	 jdbcPrec = cprec;
             else
            	 jdbcPrec = MAX_STRING_LEN;
             break;
         case Types.BOOLEAN:
        	 jdbcPrec = 1;
             break;
         // not supported
         case Types.BLOB:
         case Types.CLOB:
         case Types.OTHER:
             break;
         }

         if (jdbcPrec != 0)
             return jdbcPrec;

         // BLOB, CLOB, OTHER and unlisted types are still 0 here and reach the default, so they
         // report cprec as given.
         switch(jdbcType)
         {
         case Types.DATE:
            	 jdbcPrec = 10;
            	 break;
         case Types.TIME:
            	 jdbcPrec = 15;
           	 break;
         case Types.TIMESTAMP:
            	 jdbcPrec = 26;
           	 break;
         default:
            	 jdbcPrec = cprec;
             break;
         }

         return jdbcPrec;
     }

	
	/**
	 * Maps an internal code to a java.sql.Types value. For DEC, DEC_INT64, DOUBLE, BIT, TEXT and
	 * BLOB the declared type name of field decides between two JDBC types, so field and its type
	 * name must be non-null for those codes; for every other code field is not read and may be
	 * null.
	 */
	public static final int CTypeToJdbcType(int ctype,DmdbField field)	
		{
			int jtype = 0;
			
			switch(ctype)
			{
				case DATA_CHAR://char
					jtype = Types.CHAR;
					break;
				case DATA_VARCHAR://varchar
					jtype = Types.VARCHAR;
					break;
				case DATA_VARCHAR2://varchar2
					jtype = Types.CHAR;
					break;
				case DATA_VARBIT:
					jtype = Types.CHAR;
					break;
				case DATA_DATETIME://timestamp
					jtype = Types.TIMESTAMP;
					break;
				case DATA_TINYINT://tinyint
					jtype = Types.TINYINT;
					break;
				case DATA_SMALLINT://smallint
					jtype = Types.SMALLINT;
					break;
				case DATA_INT://int
					jtype = Types.INTEGER;
					break;
				case DATA_INT64://bigint
					jtype = Types.BIGINT;
					break;
				case DATA_TIME://time
					jtype = Types.TIME;
					break;
				case DATA_DATE://date
					jtype = Types.DATE;
					break;
				case DATA_DEC:
				case DATA_DEC_INT64://decimal
					{
						String tmp = field.getTypeName();
						if(tmp.equalsIgnoreCase("NUMERIC"))
							jtype = Types.NUMERIC;
						else
							jtype = Types.DECIMAL;
					}
					break;
				case DATA_NULL://null
					jtype = Types.NULL;
					break;
				case DATA_FLOAT://float
					jtype = Types.REAL;
					break;
				case DATA_DOUBLE:
					{
						String tmp = field.getTypeName();
						// A DATA_DOUBLE column declared FLOAT reports Types.FLOAT, while the
						// 4-byte DATA_FLOAT code always reports REAL.
						if(tmp.equalsIgnoreCase("FLOAT"))
							jtype = Types.FLOAT;
						else
							jtype =Types.DOUBLE;
					}
					break;
				case DATA_BINARY:
					jtype = Types.BINARY;
					break;
				case DATA_VARBINARY:
					jtype = Types.VARBINARY;
					break;
				case DATA_BIT://bit
					{
						String tmp = field.getTypeName();
						if(tmp.equalsIgnoreCase("BOOLEAN"))
							jtype = Types.BOOLEAN;
						else
							jtype = Types.BIT;
					}
					break;
				case DATA_BOOLEAN:
					jtype = Types.BOOLEAN;
					break;
				case DATA_TEXT:
					{
						String tmp = field.getTypeName();
						if(tmp.equalsIgnoreCase("CLOB"))
							jtype =Types.CLOB;
						else
							jtype =Types.LONGVARCHAR;
					}
					break;
				case DATA_BLOB://blob
					{
						String tmp = field.getTypeName();
						// Only a declared name of BLOB, in any case, gives Types.BLOB; every other
						// name on this code reports LONGVARBINARY, as TEXT does with CLOB and
						// LONGVARCHAR.
						if(tmp.equalsIgnoreCase("BLOB"))
							jtype = Types.BLOB;
						else
							jtype = Types.LONGVARBINARY;
					}
					break;
				case DATA_INTERVAL_YM:
				case DATA_INTERVAL_DT:
					jtype = Types.JAVA_OBJECT;
					break;
				case DATA_UNKNOWN:
					jtype = Types.VARCHAR;
					break;
				default:
					// 0 is also the value of Types.NULL, so an unrecognised code gives the same
					// result as DATA_NULL.
					jtype = 0;
					break;
			}
			return jtype;
		}
		/**
		 * Leading precision from bits 4 to 7, so 0 to 15; for example 0x0662 gives 6.
		 */
		public static final int getIntervalLoadPrec(int typePrec)
		{
			return (typePrec & 0xf0)>>4;
		}

		/**
		 * Seconds precision from bits 0 to 3, but only for qualifiers that include seconds; others
		 * report 2. For example 0x0C35 (INTERVAL_SECOND) gives 5, while 0x0135 (YEAR TO MONTH)
		 * gives 2.
		 */
		public static final int getIntervalScale(int typePrec)
		{
			int scale = 2;
			int type = (typePrec & 0xff00)>>8;
			if(type == INTERVAL_DAY_TO_SECOND || type == INTERVAL_HOUR_TO_SECOND ||
				type == INTERVAL_MIMUTE_TO_SECOND ||type == INTERVAL_SECOND)
				scale = typePrec & 0xf;
			return scale;
		}

		public static final String interval_dtype_to_name(int typePrec)
		{                                                
			// Stays empty when the qualifier matches no INTERVAL_* code.
			String name = "";                           
			int qualifier=0,lead_prec=0,second_prec=0;
			// For 0x0662: qualifier 6 (DAY TO SECOND), leading 6, seconds 2, giving INTERVAL
			// DAY(6) TO SECOND(2).
			qualifier = (typePrec & 0xff00)>>8;
			lead_prec = (typePrec & 0xf0)>>4;
			second_prec = typePrec & 0xf;

			switch(qualifier)
			{                                                    
				case INTERVAL_YEAR:
					name = "INTERVAL YEAR("+lead_prec+")";
					break;
				case INTERVAL_YEAR_TO_MONTH:
					name = "INTERVAL YEAR("+lead_prec+") TO MONTH";
					break;
				case INTERVAL_MONTH:
					name = "INTERVAL MONTH("+lead_prec+")";
					break;
				case INTERVAL_DAY:
					name = "INTERVAL DAY("+lead_prec+")";
					break;
				case INTERVAL_DAY_TO_HOUR:
					name = "INTERVAL DAY("+lead_prec+") TO HOUR";
					break;
				case INTERVAL_DAY_TO_MIMUTE:
					name = "INTERVAL DAY("+lead_prec+") TO MINUTE";
					break;
				case INTERVAL_DAY_TO_SECOND:
					name = "INTERVAL DAY("+lead_prec+") TO SECOND("+second_prec+")";
					break;
				case INTERVAL_HOUR:
					name = "INTERVAL HOUR("+lead_prec+")";
					break;
				case INTERVAL_HOUR_TO_MIMUTE:
					name = "INTERVAL HOUR("+lead_prec+") TO MINUTE";
					break;
				case INTERVAL_HOUR_TO_SECOND:
					name = "INTERVAL HOUR("+lead_prec+") TO SECOND("+second_prec+")";
					break;
				case INTERVAL_MIMUTE:
					name = "INTERVAL MINUTE("+lead_prec+")";
					break;
				case INTERVAL_MIMUTE_TO_SECOND:
					name = "INTERVAL MINUTE("+lead_prec+") TO SECOND("+second_prec+")";
					break;
				case INTERVAL_SECOND:
					// SECOND puts both precisions in one pair of parentheses, so 0x0C26 gives
					// INTERVAL SECOND(2,6).
					name = "INTERVAL SECOND("+lead_prec+","+second_prec+")";
					break;
				default:
					break;                                   
			}
			return name;                                   
		}	
		/**
		 * True for the listed codes, including CHAR and BINARY; the var-prefixed codes, TEXT, BLOB
		 * and anything unlisted, such as DATA_BOOLEAN and DATA_UNKNOWN, give false.
		 */
		static boolean dtype_is_fixed_low(int dtype)
		{
			switch(dtype)
			{
			case DATA_NULL:
				case DATA_CHAR:
				case DATA_BIT:
				case DATA_TINYINT:
				case DATA_SMALLINT:
				case DATA_INT:
				case DATA_INT64:
				case DATA_FLOAT:
				case DATA_DOUBLE:
				case DATA_DATE:
				case DATA_DATETIME:
				case DATA_TIME:
				case DATA_BINARY:
				case DATA_DEC:
				case DATA_DEC_INT64:
				case DATA_INTERVAL_YM:
				case DATA_INTERVAL_DT:
					return true;
				case DATA_TEXT:
			case DATA_BLOB:
			case DATA_VARCHAR:
			case DATA_VARCHAR2:
			case DATA_VARBIT:
				case DATA_VARBINARY:
				return false;
				default:
				return false;
			}
		}
		
		/**
		 * Stored byte length of a value: CHAR and BINARY return len as given, DEC computes it from
		 * len, the other listed codes return their DATA_*_LEN constant, and VARCHAR, TEXT, BLOB,
		 * BOOLEAN and other unlisted codes return 0.
		 */
		static int dtype_get_internal_len_low(int dtype, int len)
		{
			switch(dtype)
			{
				case DATA_CHAR:

			return len;

				case DATA_BIT:

					return DATA_BIT_LEN;

				case DATA_TINYINT:

					return DATA_TINYINT_LEN;

				case DATA_SMALLINT:

					return DATA_SMALLINT_LEN;

				case DATA_INT:

					return DATA_INT_LEN;

				case DATA_INT64:

					return DATA_INT64_LEN;

				case DATA_FLOAT:

					return DATA_FLOAT_LEN;

				case DATA_DOUBLE:

					return DATA_DOUBLE_LEN;

				case DATA_DATE:

					return DATA_DATE_LEN;

				case DATA_TIME:

					return DATA_TIME_LEN;

				case DATA_DATETIME:

					return DATA_DATETIME_LEN;

				case DATA_DEC_INT64:

					return DATA_DEC_INT64_LEN;

				case DATA_NULL:

					return DATA_NULL_LNE;

				case DATA_BINARY:

					return len;

				case DATA_DEC:

					// Integer division halves len plus 3, so len 10 gives 6, len 9 gives 6 as
					// well, and len 0 gives 1.
					return (2 + len + 1) / 2;
				case DATA_INTERVAL_YM:
					return DATA_INTERVAL_YM_LEN;
				case DATA_INTERVAL_DT:
					return DATA_INTERVAL_DT_LEN;
				default:
					return 0;
			}
		}
}
