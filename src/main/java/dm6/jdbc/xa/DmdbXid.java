/*
 * Holds the three parts of an XA transaction id: format id, global transaction id and branch
 * qualifier. The constructor checks only that neither byte array is longer than 64 bytes, and the
 * getters return the stored values as they are.
 */
package dm6.jdbc.xa;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

public class DmdbXid implements Xid {
	 private int fmtId;
	    private byte[] gTranId;
	    private byte[] bQual;
	    public static final int MAXBQUALSIZE = 64;
	    public static final int MAXGTRIDSIZE = 64;

	    public DmdbXid(int fmID, byte[] gTxID, byte[] bQual) throws XAException {

	        this.fmtId = fmID;

	        // Null arrays are allowed; a 65-byte gtrid is rejected with XAER_NOTA, while exactly
	        // 64 passes.
	        if( gTxID != null && gTxID.length > MAXGTRIDSIZE )
	        {
	        	throw new XAException(XAException.XAER_NOTA);
	        }
	        
	        this.gTranId = gTxID;

	        if( bQual != null && bQual.length > MAXBQUALSIZE )
	        {
	        	throw new XAException(XAException.XAER_NOTA);
	        }
	        
	        this.bQual = bQual;

	    }

	    public int getFormatId() {
	        return this.fmtId;
	    }

	    public byte[] getGlobalTransactionId() {
	        // The stored array is returned directly, so changes made by a caller show through.
	        return this.gTranId;
	    }

	    public byte[] getBranchQualifier() {
	        return this.bQual;
	    }

}
