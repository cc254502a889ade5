/*
 * Holds one battle character: identity and display strings, current HP, MP, level and experience,
 * a set of base stat fields, five equipment slot ids, a Vector of skill-name strings and a lazily
 * created buff Vector. Effective stats are not stored. Each stat getter loops over the slots,
 * looks each id up with Config.getItem, sums one Item field over the non-null results, adds the
 * matching base field and, for most stats, clamps the total. HeroLoader fills an instance field by
 * field and rebuilds its skill list from skillTable, and Party keeps the loaded instances.
 */
package current;

import java.util.Vector;

// 战斗角色：保存武将基础数据、等级面板和装备槽信息。
public final class Hero {
	// 状态参数。
	private int heroId;
	private String name;
	private String title;
	private String face = "none_face";
	private String portrait = "";
	private String sprite = "";
	private String icon = "";
	public String description = "";
	private String detail = "";
	public String ability = "";
    private String job = "";
    public String story = "";

	// 战斗面板基数 Battle base stats.
	private int hp, hpCapBase, mp, mpCapBase, exp, nextExp, level;
    private int levelCap, magicBase, agiBase, defBase, skillPoint;
    private int hpBonus, mpBonus, resBase, critBase, critDmgBase, evadeBase, accuracyBase;
    private boolean alive;
    // 装备槽数量 Number of equipment slots.
    public static int MAX_SLOTS = 5;
    
    public int[] growthRates;

    public int hpGrowth[], statGrowth[];
    
	// 已学技能名列表 / 状态效果列表
	private Vector skills, buffs;
    /**
     * Filled by HeroLoader from Skill.readIds, the last value read from a hero record.
     */
    public int immuneIds[];
    // 装备槽
	private int[] slots = new int[5];

	//战斗位置
	private int position;
	
	private int row; // Battle row

	// 备注
 	private String note = "";

	// 技能解锁表：每行 {星级, 新技能编号, 被替换技能编号}
    int [][] skillTable;
    
    // 关节表（3 对 x, y）
    int jointTable[];

    /**
     * Returns the live array, not a copy; each row is {level needed, skill number added, skill
     * number removed or 0}, filled by HeroLoader.
     */
    public final int [][] getSkillTable() {
    	return skillTable;
    }
    
    public final int [] getJointTable() {
    	return jointTable;
    }
    
    
	public final void setNote(String note) {
		this.note = note;
	}

	public final String getNote() {
		return note;
	}

	public final int getNone() {
		return 0;
	}

	public final void setAccuracyBase(int accuracyBase) {
		this.accuracyBase = accuracyBase;
	}

	public final int getAccuracyBase() {
		return accuracyBase;
	}

	public final void setRow(int row) {
		this.row = row;
	}

	public final int getRow() {
		return row;
	}

	/**
	 * Created on the first call so callers always get a non-null Vector; the same instance is
	 * returned afterwards, so changes made through it stay on the hero.
	 */
	public final Vector getBuffs() {
		if( buffs==null ){
			buffs = new Vector();
		}
		return buffs;
	}

	public final void setPosition(int position) {
		this.position = position;
	}

	public final int getPosition() {
		return position;
	}

	public final void setAlive(boolean alive) {
		this.alive = alive;
	}

	public final boolean isAlive() {
		return alive;
	}

	public final int getHeroId() {
		return heroId;
	}

	public final void setHeroId(int heroId) {
		this.heroId = heroId;
	}

    public final String getName() {
    	return name;
    }
    
    public final String getTitle() {
    	return title;
    }

	public final void setTitle(String title) {
		this.title = title;
	}

    public final String getJob() {
    	return job;
    }
    
	public final void setJob(String job) {
		this.job = job;
	}

    public final String getFace() {
    	return face;
    }

	public final void setFace(String face) {
		this.face = face;
	}


    public final String getPortrait() {
    	return portrait;
    }

	public final void setPortrait(String portrait) {
		this.portrait = portrait;
	}
	
    public final String getSprite() {
    	return sprite;
    }

	public final void setSprite(String animation) {
		this.sprite = animation;
	}

    public final String getIcon() {
    	return icon;
    }

	public final void setIcon(String icon) {
		this.icon = icon;
	}

	public final void setDescription(String description) {
		this.description = description;
	}
   public final String getDetail() {
	   return detail;
   }

	public final void setDetail(String detail) {
		this.detail = detail;
	}

	public final void setAbility(String ability) {
		this.ability = ability;
	}
    public final String getStory() {
    	return story;
    }

	public final void setStory(String desc) {
		this.story = desc;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final int getHpBonus() {
		return hpBonus;
	}

	/**
	 * Returns the sum of each slot item's hp plus hpBonus with no floor or ceiling, unlike the
	 * capped stats. For example, items with hp 50 and 30 and hpBonus 200 give 280, and negative
	 * item values can take it below zero.
	 */
	public final int getMaxHp() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.hp : 0;			
		}
		return (state + hpBonus);
	}
		
	public final int getMaxMp() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.mp : 0;			
		}
		return (state + mpBonus);
	}
	
	// target 为 0 时上限 9999，否则 99999
	public final int getHpCap(int target) {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.attack : 0;			
		}
		state += hpCapBase;
		if( target==0 ){
			return Math.min(Math.max(state,1),9999);
		}
		return Math.min(Math.max(state,1),99999);
	}

	/**
	 * Item speed plus mpCapBase, clamped to the range 1..9999.
	 */
	public final int getMpCap() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.speed : 0;			
		}
		state += mpCapBase;
		return Math.min(Math.max(state,1),9999);
	}

	/**
	 * Magic, agility, defense, resistance and crit all follow one shape: the item field is summed
	 * over the slots, the base field is added and the result is clamped to 1..999, so a hero with
	 * base 0 and no items still reports 1.
	 */
	public final int getMagic() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.magic : 0;			
		}
		state += magicBase;
		return Math.min(Math.max(state,1),999);
	}

	public final int getAgility() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.agility : 0;			
		}
		state += agiBase;
		return Math.min(Math.max(state,1),999);
	}

	public final int getDefense() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.defense : 0;			
		}
		state += defBase;
		return Math.min(Math.max(state,1),999);
	}

	public final int getResistance() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.resistance : 0;			
		}
		state += resBase;
		return Math.min(Math.max(state,1),999);
	}

	public final int getCrit() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.crit : 0;			
		}
		state += critBase;
		return Math.min(Math.max(state,1),999);
	}

	/**
	 * Clamped to 1..100 rather than 999; base 90 plus item accuracy 15 gives 105, which is
	 * returned as 100.
	 */
	public final int getAccuracy(){
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.accuracy : 0;
		}
		state += accuracyBase;
		return Math.min(Math.max(state,1),100);
	}

	public final void setHpBonus(int hpBonus) {
		this.hpBonus = hpBonus;
	}

	public final int getCritDmgBase() {
		return critDmgBase;
	}

	public final void setCritDmgBase(int critDmgBase) {
		this.critDmgBase = critDmgBase;
	}

	public final int getEvadeBase() {
		return evadeBase;
	}

	public final void setEvadeBase(int evadeBase) {
		this.evadeBase = evadeBase;
	}

	public final int getMpBonus() {
		return mpBonus;
	}

	public final void setMpBonus(int mpBonus) {
		this.mpBonus = mpBonus;
	}

	public final int getCritBase() {
		return critBase;
	}

	public final void setCritBase(int critBase) {
		this.critBase = critBase;
	}

	public final int getExp() {
		return exp;
	}

	public final void setExp(int exp) {
		this.exp = exp;
	}

	public final int getResBase() {
		return resBase;
	}

	public final void setResBase(int resBase) {
		this.resBase = resBase;
	}

	public final int getHp() {
		return hp;
	}

	public final void setHp(int hp) {
		this.hp = hp;
	}

	public final int getLevel() {
		return level;
	}

	public final void setLevel(int level) {
		this.level = level;
	}

	public final int getNextExp() {
		return nextExp;
	}

	public final void setNextExp(int nextExp) {
		this.nextExp = nextExp;
	}

	public final int getHpCapBase() {
		return hpCapBase;
	}

	public final void setHpCapBase(int hpCapBase) {
		this.hpCapBase = hpCapBase;
	}

	public final int getLevelCap() {
		return levelCap;
	}

	public final void setLevelCap(int levelCap) {
		this.levelCap = levelCap;
	}

	public final int getMpCapBase() {
		return mpCapBase;
	}

	public final void setMpCapBase(int mpCapBase) {
		this.mpCapBase = mpCapBase;
	}

	public final int getMp() {
		return mp;
	}

	public final void setMp(int mp) {
		this.mp = mp;
	}

	public final int getDefBase() {
		return defBase;
	}

	public final void setDefBase(int defBase) {
		this.defBase = defBase;
	}

	public final int getAgiBase() {
		return agiBase;
	}

	public final void setAgiBase(int agiBase) {
		this.agiBase = agiBase;
	}

	public final int getMagicBase() {
		return magicBase;
	}

	public final void setMagicBase(int magicBase) {
		this.magicBase = magicBase;
	}

	/**
	 * Creates the Vector lazily. addSkill and removeSkill use the field directly, so either this
	 * getter or setSkills must have run before them.
	 */
	public final Vector getSkills() {
		if( skills==null ){
			skills = new Vector();
		}

		return skills;
	}
	
	/**
	 * Keeps the caller's Vector itself, so later edits through either reference change the same
	 * list. HeroLoader passes the names it read, then empties them through getSkills before
	 * rebuilding from the unlock table.
	 */
	public final void setSkills(Vector skillArray) {
		skills = skillArray;
	}
	
	/**
	 * A linear scan with String.equals keeps names unique, so a name already present returns
	 * without change. Every element must be a String or the cast throws.
	 */
	public final void addSkill(String skillName){
		for(int j=0; j<skills.size();j++){
			String name=(String)skills.elementAt(j);
			if(name.equals(skillName)){
				return;
			}
		}		
		skills.addElement(skillName);
	}
	
	/**
	 * Removes only the first matching name and stops; a name that is not present leaves the list
	 * unchanged.
	 */
	public final void removeSkill(String skillName){
		for(int i=0; i<skills.size();i++){
			String name=(String)skills.elementAt(i);
			if(name.equals(skillName)){
				skills.removeElementAt(i);
				return;
			}
		}
		
	}
    
    public final int getSkillPoint() {
		return skillPoint;
	}

	public final void setSkillPoint(int skillPoint) {
		this.skillPoint = skillPoint;
	}

	/**
	 * Returns the live slot array, so writes through it change every stat getter's result at once.
	 */
	public final int []getSlots(){
		return slots;
	}
	
	public final int getSlot0(){
		return slots[0];
	}
	
	public final int getSlot1(){
		return slots[1];
	}
	
	public final int getSlot2(){
		return slots[2];
	}
	
	public final int getSlot3(){
		return slots[3];
	}
	
	public final int getSlot4(){
		return slots[4];
	}
    
    /**
     * Slots hold 0 until they are set, so asking for id 0 returns true whenever any slot is empty.
     */
    public final boolean hasSlot(int id) {
		for(int i=0; i<slots.length; ++i)
			if( slots[i]==id ) { return true; }

		return false;
	}
        
	/**
	 * idx must be 0..4, or ArrayIndexOutOfBoundsException is thrown. HeroLoader writes a slot only
	 * when the stored id is positive and leaves it at 0 otherwise.
	 */
	public final void setSlot(int idx, int id) {
		slots[idx] = id;
	}
    
	/**
	 * Returns whatever Config.getItem gives for the slot id, which the stat getters treat as
	 * possibly null.
	 */
	public final Item getSlotItem(int idx) {
		return Config.getItem(slots[idx]);
	}
	
	/**
	 * Evade and critDamage add the item sums to their base fields with no clamp, unlike the stats
	 * above.
	 */
	public final int getEvade() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.evade : 0;
		}
		return (state + evadeBase);
	}
	
	public final int getCritDamage() {
		int state = 0;
		for(int i=0; i<slots.length; ++i) {
			Item item = Config.getItem(slots[i]);
			state += (item!=null) ? item.critDamage : 0;			
		}
		return (state + critDmgBase);
	}

}
