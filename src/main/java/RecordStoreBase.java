import javax.microedition.rms.RecordStore;

//-----------------------------
// RECORDSTOREBASE CLASS
//-----------------------------
// This class manages a generic saved settings
public abstract class RecordStoreBase
{
	// VARIABLES
	private String storeName=null;							// Name of the record store
	private RecordStore store=null;							// The game settings record store

	// CONSTRUCTOR
	RecordStoreBase(String name)
	{
		this.storeName = name;
	}

	// Load the settings from the record store
	public final void loadRecordStore() throws Exception
	{
		try
		{
			// Open the store
			this.store=RecordStore.openRecordStore(this.storeName,true);
			// The store is created if it is missing. An empty store gets createDefaultData, and a
			// non-empty one gets loadData, both supplied by the subclass.
			if(this.store.getNumRecords() > 0)
			{
				loadData();
			}
			else
			{
				createDefaultData();
			}
		}
		catch(Exception e)
		{
			// Failures are rethrown as a new Exception carrying the store name and step, so the
			// original stack trace is lost.
			throw new Exception(this.storeName+"::open::"+e);
		}
	}
	
	// Closes the record store
	public final void closeRecordStore() throws Exception
	{
		try
		{
			// Close the store
			if(this.store!=null)
			{
				// Does nothing if loadRecordStore was never called.
				this.store.closeRecordStore();
			}
		}
		catch(Exception e)
		{
			throw new Exception(this.storeName+"::close::"+e);
		}
	}

	// Return the record store
	public final RecordStore getRecordStore()
	{
		return this.store;
	}
	// Return the store name
	public final String getStoreName()
	{
		return this.storeName;
	}
	
	abstract void loadData() throws Exception;
	abstract void createDefaultData() throws Exception;
}
