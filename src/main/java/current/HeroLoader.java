package current;

import java.io.DataInputStream;
import java.util.Vector;

// 数据工厂：根据武将编号读取 /text/Hero/ 下的记录并组装 Hero 对象。
public final class HeroLoader{
	private DataInputStream dis;
    
    // 取得武将资料
	public final Hero loadHero(int id){
		// Reads /text/Hero/<id> in a fixed field order, then fills the base stats from the level
		// row of /text/Lv/<id>, then rebuilds the skill list from the unlock table. Returns null
		// on any failure.
		Vector vSkill = new Vector();
        Hero hero = new Hero();
		try {
            
			dis = new DataInputStream(getClass().getResourceAsStream("/text/Hero/"+id));

			hero.setTitle( dis.readUTF() ); //title
			hero.setJob( dis.readUTF() ); //job
			hero.setFace( dis.readUTF() ); //face file
			hero.setPortrait( dis.readUTF() );		//portrait file
			hero.setSprite( dis.readUTF() ); //sprite file name
			hero.setIcon( dis.readUTF() );		//icon file
			hero.setDescription( dis.readUTF() ); //description
			hero.setDetail( dis.readUTF() ); //detail description
			hero.setAbility( dis.readUTF() ); //ability
			hero.setNote( dis.readUTF() ); //note
			hero.setHeroId(id) ; //id
			hero.setName( dis.readUTF() ); //name
			hero.setLevelCap( dis.readInt() ); //level cap
			hero.setLevel( dis.readInt() ); //level
			hero.setHpBonus( dis.readInt() ); //hpbonus
			hero.setMpBonus( dis.readInt() ); //mpbonus
			hero.setEvadeBase( dis.readInt() ); //evadebonus
			hero.setAccuracyBase( dis.readInt() ); //accuracy
			hero.setExp( dis.readInt() );// exp
			hero.setPosition( dis.readInt() ); //position

			// equipment slots
			byte items = dis.readByte();
			// A slot index of 5 or more throws, which makes the whole load return null. Ids of 0
			// or less leave the slot empty.
			for(int itm=0; itm<items; itm++) {
			   int itemID=dis.readInt();				
   			   if( itemID>0 ) {
   			   	  hero.setSlot(itm , itemID);
   			   }	
			}
				// skills
				byte skill = dis.readByte();
				for(int sk=0; sk<skill; sk++) {
					String skillname= dis.readUTF();
   			        vSkill.addElement( skillname );
				}
				hero.setSkills(vSkill);

				// skill unlock table
				byte skillLevel = dis.readByte();
				// Each row holds exactly 3 ints. A count of 0 leaves an empty table, and the inner
				// loop then never reads row 0.
				hero.skillTable = new int [skillLevel][3];			
				for(int skillrank=0; skillrank<skillLevel; skillrank++)
					for(int index=0; index<hero.skillTable[0].length; index++)
			            hero.skillTable[skillrank][index] = dis.readInt();
			
				hero.jointTable = new int [6];
				for(int i=0;i<hero.jointTable.length; i++) {
					hero.jointTable[i] = dis.readInt();
				}
				hero.immuneIds = Skill.readIds(dis); // immune status ids
			
			dis.close();
			dis = null;			
		}
		catch( Exception ex) {
			ex.printStackTrace();
			try { dis.close(); }
			catch(Exception e) {}
			return null;
		}
	
		// load level stats
			
			int[] lvData = loadLevelStats(id,  hero.getLevel() );
					
			if(lvData == null) {
				return null; //failed to load level stats
			}
			
			//set the base stats
			hero.setNextExp( lvData[0] ); //exp for the next level
			// Columns 1 and 2 each feed two fields: hp equals hpCapBase, and mp equals mpCapBase.
			hero.setHpCapBase(  lvData[1] ); //HP cap
			hero.setHp( lvData[1] );//HP
			hero.setMpCapBase( lvData[2] ); //MP cap
			hero.setMp( lvData[2] ); //MP
			hero.setMagicBase( lvData[3] ); //magic
			hero.setAgiBase( lvData[4] ); //agility
			hero.setDefBase( lvData[5] ); //defense
			hero.setSkillPoint( lvData[6] ); //skillpoint
			hero.setResBase( lvData[7] );//resistance
			hero.setCritBase( lvData[8]); //crit chance
			hero.setCritDmgBase( lvData[9] ); //crit damage
	
		//set the skills
		hero.getSkills().removeAllElements(); 

		int [][]skillTable =  hero.getSkillTable();
		if(skillTable != null) {
			for(int i=0; i<skillTable.length; i++) {
				if(skillTable[i][0] <= hero.getLevel()) { //unlocked at or below the hero's level
					
					if(skillTable[i][2] != 0) { //replaced skill
						int replacedId = skillTable[i][2]; //replaced skill number
						hero.removeSkill(  String.valueOf(new Skill(replacedId).id)  );	//remove it from hero's skillset
					}
					hero.addSkill( String.valueOf(new Skill( skillTable[i][1]).id) ); //add it to the user
				}
			}
		}
		
		return hero;
	}
	// 加载武将等级属性
	public final int []loadLevelStats( int heroId,int level){
		DataInputStream dis = null;
		try {
			dis = new DataInputStream( getClass().getResourceAsStream("/text/Lv/"+heroId) );
			dis.skipBytes((level-1)*40);//10 ints (40 bytes) per level
			int []data = new int[10];
			for(int i=0; i<10; i++)
				data[i]=dis.readInt();
			return data;
		}
		catch(Exception e) {
		}
		finally {
			try { dis.close(); }
			catch(Exception e) {}
		}
			return null;
	}
}
