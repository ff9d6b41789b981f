import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Model class for User Settings data.</br>
 * 
 * */
public final class GameSettings extends RecordStoreBase {

	private int level = 0;

	private int money = 0;
	
	private int taxi = 0;
	
	private int delay = 0;
	

	/**
	 * Constructor for GameSettings, call the super class constructor
	 * to initialize the class.
	 * 
	 * @param storeName -the name of the record store 
	 * 
	 * */
	public GameSettings(String storeName) {
		super(storeName);
	}
	

	/**
	 * Calls the super classes function loadRecordStore
	 * and closes the record store again if it is open.
	 * 
	 * */
	public final void load() throws Exception {
		try 
		{
			// The store is closed again right away, so every later read or write must reopen it
			// first.
			loadRecordStore();
			if (getRecordStore() != null) {
				closeRecordStore();
			}
		} catch (Exception e) {
			// The cause is folded into the message text, so callers only see it as a string.
			throw new Exception("Error loading Settings" + e);
		}
	}
	
	/**
	 * Get assigned Value for the level setting 
	 * @return int representing  the level reached
	 */
	public final int getLevel() {
		return level;
	}
	/**
	 * get assigned Value for the money setting 
	 * @return int representing  the money earned
	 */
	public final int getMoney() {
		return money;
	}
	/**
	 * Get the taxi setting
	 * @return an int representing the taxi upgrade
	 */
	public final int getTaxi() {
		return taxi;
	}
	
	public final int getDelay() {
		return delay;
	}

	/**
	 * Update all four settings with the passed values.
	 * 
	 * @param level represent the level reached
	 * @param money represent the money earned
	 * @param taxi represent the taxi upgrade
	 * @param delay represent the game delay
	 * 
	 * 
	 * */
	public final void update(int level, int money, int taxi, int delay) throws Exception {
		try {
			//make sure to load record store
			loadRecordStore();
			// Fields are assigned only after the store loads, so a load failure leaves the old
			// values untouched.
			this.level = level;
			this.money = money;
			this.taxi = taxi;
			this.delay = delay;

			// update the data, and close the store even if the write fails
			try {
				updateData();
			} finally {
				if (getRecordStore() != null) {
					closeRecordStore();
				}
			}
		} catch (Exception e) {
			throw new Exception(getStoreName() + "::updateSettings::" + e);
		}
	}

	/**
	 * Load the byte array into data structure
	 * 
	 * */
	protected final void loadData() throws Exception {
		try 
		{
			//load the DS from the byte array
			RecordStore rs = getRecordStore();
			// Settings live only in record 1 as four big-endian ints, so the record must be at
			// least 16 bytes or readInt throws and load fails.
			byte bData[] = rs.getRecord(1);
			ByteArrayInputStream bais =
				new ByteArrayInputStream(bData, 0, bData.length);
			DataInputStream dis = new DataInputStream(bais);

			//read the values
			level = dis.readInt();
			money = dis.readInt();
			taxi =  dis.readInt();
			delay =  dis.readInt();
		} 
		catch (Exception e) {
			throw new Exception(getStoreName() + "::loadData::" + e);
		}
	}

	/**
	 * Set values to default and update the record store.
	 * 
	 * */
	public final void resetSettings() throws Exception {
		try {
			//make sure to load record store
			loadRecordStore();
			
			//set defaults
			level = 0;
			money = 0;
			taxi=0;
			delay=0;

			//store default settings, and close the store even if the write fails
			try {
				updateData();
			} finally {
				if (getRecordStore() != null) {
					closeRecordStore();
				}
			}
		} catch (Exception e) {
			throw new Exception(getStoreName() + "::resetSettings::" + e);
		}
	}

	/**
	 * Sets up the data to create the record
	 * */
	protected final void createDefaultData() throws Exception {
		try 
		{
			//convert all values into bytes
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos= new DataOutputStream(baos);
			daos.writeInt(level);
			daos.writeInt(money);
			daos.writeInt(taxi);
			daos.writeInt(delay);
			daos.flush();
			daos.close();
			byte data[] = baos.toByteArray();
			RecordStore rs = getRecordStore();
			// addRecord is expected to create record 1, which loadData and updateData address by
			// that fixed ID; a second add would land on a different ID.
			rs.addRecord(data, 0, data.length);
		} 
		catch (Exception e) {
			throw new Exception(getStoreName() + "::createDefaultData::" + e);
		}
	}
	
	/**
	 * Writes the current data to the record store
	 * */
	private void updateData() throws Exception {
		try {
			//convert all values into bytes
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream daos= new DataOutputStream(baos);
			daos.writeInt(level);
			daos.writeInt(money);
			daos.writeInt(taxi);
			daos.writeInt(delay);
			daos.flush();
			daos.close();
			byte data[] = baos.toByteArray();
			RecordStore rs = getRecordStore();
			// This overwrites record 1 in place, so the store must already hold it; setRecord
			// fails if it does not exist.
			rs.setRecord(1, data, 0, data.length);
		} catch (Exception e) {
			throw new Exception(getStoreName() + "::updateData::" + e);
		}
	}

}
