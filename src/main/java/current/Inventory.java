/*
 * Keeps the party's gold, an ordered Vector of two-int entries {item id, count} and a Hashtable of
 * Item objects keyed by id string. Count changes go through findEntry, which returns the live
 * entry array, so methods edit counts in place. Each change is bounded by limits from
 * Config.getItem: maxCount when adding and minCount when removing. loadItem reads one item record
 * from the /text/ resources, or builds one id from constants, and stores the result in itemCache
 * for reuse.
 */
package current;

import app.game.GameData;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

// 背包：维护共用道具列表、金币数量和物品缓存。
public final class Inventory {
    // 道具缓存（ID字符串 → Item对象）
    public Hashtable itemCache;
    // 金币参数。持有金币数量
    private int gold;
    // 道具列表，每项为 {道具ID, 数量}
    private Vector entries;

	public Inventory() {
		itemCache=new Hashtable();
		entries = new Vector();
		gold = 0;
	}

	public final int getGold() {
		return gold;
	}

	public final void setGold(int gold) {
		this.gold = gold;
	}

    // Add gold and clamp to the maximum.
    public final void addGold(int gold) {
    	// Negative amounts are ignored; otherwise the total is capped at GameData.maxGold, so with
    	// a cap of 1000 and 950 held, adding 100 leaves 1000.
    	if( gold>=0 ) {
	    	this.gold += gold;
	    	if( this.gold>GameData.maxGold ) { this.gold=GameData.maxGold; }
	    }
    }

    // Reduce gold and prevent negative values.
    public final void removeGold(int gold) {
    	// Negative amounts are ignored and the result floors at 0, so removing 50 from 30 leaves
    	// 0.
    	if( gold>=0 ) {
	    	this.gold -= gold;
	    	if( this.gold<0 ) { this.gold = 0; }
    	}
    }

    public final Vector getEntries() {
    	return entries;
    }

    public final void setEntries(Vector entries) {
    	this.entries = entries;
    }

    public final int getItemCount() {
    	return entries.size();
    }
    
    /**
     * Returns true when the count rose without reaching past the cap. A new entry keeps the amount
     * as given. An existing entry that would pass the cap is set to maxCount and false is
     * returned, so with 95 held, maxCount 99 and amount 10, the count becomes 99 and the call
     * reports false.
     */
    public final boolean addItemById( int itemId, int amount ){
    	if( amount<=0 ){ return false; }
    	int []entry = findEntry(itemId); //search the item in the inventory table
    	Item item=Config.getItem(itemId);    		
    	if( entry==null ){ //item doesn't exist in user's inventory
    		entry = new int[2];
    		entry[0] = itemId;			//item id
    		entry[1] = amount;
    		entries.addElement(entry);
    		return true;
    	}
    	else{//item already exists in user's inventory
    		if( entry!=null ){ //make sure the record exists
    			if( entry[1]+amount>item.maxCount ){ //exceed max value
    				entry[1] = item.maxCount; //set it to max amount
    				return false;
    			}
    			entry[1] += amount; //increase the item amount
    			return true; //return since we successful added the item
    		}
    	}
    	
    	return false;
    }
    
    
    /**
     * Returns how many were actually added. A new entry starts at 0, so both branches use the same
     * cap rule: amount 120 with maxCount 99 stores 99 and returns 99, and 95 held plus 10 stores
     * 99 and returns 4.
     */
    public final int addItem( Item item, int amount ) {
    	if( amount<=0 ){ return 0; }
    	int []entry = findEntry(item.id); //search the item in the inventory table
    	if( entry==null ) { //item doesn't exist in user's inventory
    		entry = new int[2];
    		entry[0] = item.id; //item id
    		entry[1] = 0; //0 because we're going to evaluate it based on the maximum amount
    		entries.addElement(entry);
    		if( entry[1]+amount>item.maxCount ) { //exceed max value
    			int free = item.maxCount-entry[1];
    			entry[1] += free; //limit to the max
    			return free; 
    		}
    		else {
    			entry[1] += amount; //it's ok
    			return amount;
    		}
    	}
    	else { //exist so we check the max
    		if( entry[1]+amount>item.maxCount ) { //exceed max value
    			int free = item.maxCount-entry[1];
    			entry[1] += free; //limit to the max
    			return free;
    		}
    		entry[1] += amount; //it's ok
    		return amount;
    	}
    }

    /**
     * Subtracts, then raises the count back up to the item's minCount. Only a result at or below 0
     * removes the entry and returns true. With 3 held and 5 removed, minCount 0 gives 0, removes
     * the entry and returns true, while minCount 1 leaves 1 and returns false.
     */
    public final boolean removeItem( int itemId, int amount ) {
    	int []entry = findEntry(itemId);
    	if( entry!=null ) {
    		byte min = Config.getItem(entry[0]).minCount;
    		entry[1] -= amount;
    		if( entry[1]<min ) { entry[1] = min; } //lower than the allowed
    		if( entry[1]<=0 ) { //zero
    			// This lookup finds the same array as entry, and Vector.removeElement matches
    			// arrays by identity.
    			int []e = findEntry(itemId);
    			if( e!=null ){ entries.removeElement(e); }
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * A linear scan returns the first entry with that id, or null; the array is the one held in
     * the Vector, so callers edit the stored count.
     */
    public final int []findEntry( int id ){
    	int []entry = null;
		for(int i=0; i<entries.size(); ++i) {
			entry = (int[])entries.elementAt(i); 
			if( entry[0]==id ) {
				return entry;
			}
		}
    	return null;
    }
    
    
    // 把指定类型的道具移到列表前面
    public final void sortEntries( int type ){
    	// Moves entries whose item type matches to the front and keeps both groups in their
    	// existing order, so [A type 1, B type 2, C type 1] sorted by type 1 becomes [A, C, B].
    	int size = entries.size();
    	int []entry;
    	Item item;
    	Vector temp = new Vector();
		for(int i=0; i<size; ++i) {
			entry = (int[])entries.elementAt(i);
			item = Config.getItem(entry[0]);
    		if( item.type==type ){ temp.addElement(entry); }
    	}
    	
		// Removing and reinserting at index i works because, once the earlier matches are placed,
		// the i-th collected entry always sits at or after position i.
		for(int i=0; i<temp.size(); ++i) {
			entries.removeElement(temp.elementAt(i));
			entries.insertElementAt(temp.elementAt(i), i);
		}
    }
    
    // 读取道具数据（带缓存）
    public final Item loadItem(String id) {
    	Item item;

    	// This id skips both the resource read and the cache lookup: a fixed Item is built from
    	// the constants below and stored, replacing any cached copy on every call.
    	if("1101008".equals(id))
    	{
    		String idd = "1101008";
    		String name = "大补丸";
    		int icon = 5;
    		String desc = "仙药，全体状态全满";
    		byte minCount = 0;
    		int cutsceneId = 1700001;
    		byte healType = 0;
    		short hp = 3000;
    		short mp = 3000;
    		short str = 0;
    		short intel = 0;
    		short spd = 0;
    		short magic = 0;
    		short agi = 0;
    		short def = 0;
    		short resistance = 0;
    		short crit = 0;
    		short evade = 0;
    		short critPercent = 0;
    		short accuracy = 0;
    		byte maxCount = 99;
    		boolean rare = true;
    		byte levelReq = 0;
    		int cost = 480;
    		byte locked = 0;
    		boolean sellable= false;
    		byte targetType = 2;
    		int[] heroIds= new int[10];
    		for(int i=0;i<heroIds.length; i++)
    			heroIds[i] = i;
			int []ratio= new int[2];
			for(int i=0;i<ratio.length; i++)
				ratio[i] = 5;
			int []slv = new int[2];
			for(int i=0;i<slv.length; i++)
				slv[i] = 5;
			item = new Item(Integer.parseInt(idd), name, icon, desc, 
   				   minCount, cutsceneId, healType, hp, mp, str, intel, spd,
				   magic, agi, def, resistance, crit, evade, critPercent, accuracy,
				   maxCount, rare, levelReq, cost, locked, sellable, targetType, heroIds, ratio, slv); 
    		
		itemCache.put(id, item);
		return item;
    	}


		if( itemCache.containsKey(id) ) {
			return ((Item)itemCache.get(id));
		}
		else { //first time so we load a new item
	    	// Id "0" yields null without reading any resource; a non-numeric id throws
	    	// NumberFormatException here, outside the try.
	    	if( Integer.parseInt(id)==0 ) { return null; }
			DataInputStream dis;
			InputStream is;

			// A missing resource yields null and nothing is cached, so the next call tries the
			// resource again.
			if((is=this.getClass().getResourceAsStream("/text/"+id))==null) { return null; }

			dis = new DataInputStream(is);
			try {
				
				// Fields are read in the record's fixed order, and one read too many or too few
				// shifts every later value. Any read exception returns null with nothing cached,
				// and finally closes the stream.
				String idd = String.valueOf(dis.readInt());
			    String name = dis.readUTF();
				int icon = dis.readInt(); 
				String desc = dis.readUTF();
				if(idd.equals("1101002")) desc="可解除毒素的草药";
				byte minCount = dis.readByte();
				int cutsceneId = dis.readInt(); 
				byte healType=dis.readByte();
				short    hp = dis.readShort();
				short    mp = dis.readShort();
				short    str = dis.readShort();
				short    intel = dis.readShort();
				short    spd = dis.readShort();
				short    magic = dis.readShort();
				short    agi = dis.readShort();
				short    def = dis.readShort();
				short    resistance = dis.readShort();
				short    crit = dis.readShort();
				short    evade = dis.readShort();
				short    critPercent = dis.readShort();
				short    accuracy = dis.readShort();
				byte    maxCount= dis.readByte();
				boolean    rare = dis.readBoolean();
				byte    levelReq=dis.readByte();
				int        cost=dis.readInt();
				byte      locked =dis.readByte();
				if(idd.equals("1101003") || idd.equals("1102006")) {
					locked = 0; //these two items always use 0 here
				}
				boolean    sellable= dis.readBoolean();
				byte    targetType = dis.readByte();
				// Each of the three arrays is stored as a length byte followed by that many ints;
				// a length of 0 or less leaves the array null.
				byte length=dis.readByte(); // array length
				int[] heroIds=null;
				if(length>0)
				{
					heroIds= new int[length];
					for(int i=0;i<heroIds.length; i++)
						heroIds[i]= dis.readInt();
				}
                length=dis.readByte();
                int []ratio=null;
				if(length>0)
				{
					ratio= new int[length];
					for(int i=0;i<ratio.length; i++)
						ratio[i] = dis.readInt();
				}
				length=dis.readByte();
				int []slv =null;
				if(length>0)
				{
					slv=new int[length];
					for(int i=0;i<slv.length; i++)
						slv[i] = dis.readInt();
				}
				System.out.println();
				item = new Item(Integer.parseInt(idd), name, icon, desc, 
	   					   minCount, cutsceneId, healType, hp, mp, str, intel, spd,
						   magic, agi, def, resistance, crit, evade, critPercent, accuracy,
						   maxCount, rare, levelReq, cost, locked, sellable, targetType, heroIds, ratio, slv); 
				itemCache.put(id, item);
				return item;
			} catch(Exception e) {
				return null;
			}
			finally {
				try { dis.close(); }
				catch(IOException e) {}
			}
		}
    }
}
