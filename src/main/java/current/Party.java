/*
 * Keeps every loaded hero in heroes and, after refreshActive, the living ones in activeHeroes.
 * addHero offsets a short id by a fixed base, skips duplicates and loads new heroes through
 * HeroLoader.
 */
package current;

import java.util.Vector;

// 武将管理：保存队伍武将，提供查找、筛选和添加武将方法。
public final class Party {
    // 全部武将
	public Vector heroes;
    public Vector activeHeroes;
    
    // 武将编号基数
    private int baseHeroId = 1001000;

	public Party() {
        heroes = new Vector();
        activeHeroes =new Vector();
	}

    // 取单一战士
    public final Hero getHero(int heroId) {
        if(heroes.size()<=0){return null;}
        for(int i=0;i<heroes.size();i++)
        {
            Hero object=(Hero)heroes.elementAt(i);
            if(object.getHeroId()==heroId)
                return object;
        }
        return null;
    }

    // 是否存在于列表里
    public static boolean containsHero(Vector v,int heroId){
        for(int i=0;i<v.size();i++)
        {
            Hero object=(Hero)v.elementAt(i);
            if(object.getHeroId()==heroId)
                return true;
        }
        return false;
    }
    
    // 更新存活武将列表
    public final void refreshActive(){
        // Rebuilds the list from scratch on each call, so activeHeroes reflects isAlive only as of
        // the last call.
        activeHeroes.removeAllElements();
        for(int i=0;i<heroes.size();i++)
        {
            Hero object=(Hero)heroes.elementAt(i);
            if(object.isAlive())
                activeHeroes.addElement(object);
        }
    }
    
    // 添加武将（最多8名）
    public final void addHero(int heroId){
    	// A heroId of 5 becomes 1001005, which is the id passed to HeroLoader and stored on the
    	// hero.
    	int exactId = heroId+baseHeroId;
    	if(containsHero(heroes,exactId))
    		return;
    	if(heroes.size()==8)
    		return;

		Hero hero= new HeroLoader().loadHero(exactId);
    	
		// A failed load returns null and is dropped, leaving the list unchanged.
		if(hero != null) heroes.addElement(hero);
	}
}
