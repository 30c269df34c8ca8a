/*
 * Copies one row's parameter values, lengths and per-column updated flags into new arrays and a
 * new vector, so later replacement of entries in the caller's containers does not change this row;
 * the value objects themselves are shared.
 */
package dm6.jdbc.driver;

import java.util.Vector;

public class DmdbUpdatedRow {
     DmdbParamValue[] updParams;
     Vector parLengths;
     boolean[] ifUpdated;

    public DmdbUpdatedRow(DmdbParamValue[] params, Vector lengths,boolean[] updatedParam) {
    	updParams = new DmdbParamValue[params.length];
         parLengths = new Vector(lengths.size());
         ifUpdated = new boolean[updatedParam.length];
         int i;
         // updatedParam needs at least params.length entries, and only that many flags are filled
         // in.
         for(i = 0;i<params.length;i++) // may be error
         {
             updParams[i] = params[i];
             ifUpdated[i] = updatedParam[i];
         }
         for( i = 0;i<lengths.size();i++)
         {
             parLengths.add(lengths.get(i));
         }  
    }
    
   boolean getIfUpdated(int columnIndex)
   {
        // columnIndex is 1-based: column 1 reads ifUpdated[0].
        return ifUpdated[columnIndex-1];
   }
}
