/*
 * Immutable holder for five ints set once by the constructor: a master database magic and
 * transaction id, a local database magic and transaction id, and a state. The -1 initial values
 * never survive, since the only constructor assigns every field.
 */
package dm6.jdbc.driver;

public class DmdbSynchronizeTrx
{
	    private int masterDbMagic = -1;
	    private int masterTrxid = -1;
	    private int dbMagic = -1;
	    private int trxid = -1;
	    private int state;
	    
	    public DmdbSynchronizeTrx(int masterDbMagic, int masterTrxid, int dbMagic, int trxid, int state)
	    {
	    	this.masterDbMagic = masterDbMagic;
	    	this.masterTrxid = masterTrxid;
	    	this.dbMagic = dbMagic;
	    	this.trxid = trxid;
	    	this.state = state;
	    }
	    
	    public int getMasterDbMagic()
	    {
	    	return masterDbMagic;
	    }

	    public int getMasterTrxid()
	    {
	    	return masterTrxid;
	    }

	    public int getDbMagic()
	    {
	    	return dbMagic;
	    }

	    public int getTrxid()
	    {
	    	return trxid;
	    }

	    public int getState()
	    {
	    	return state;
	    }
}
