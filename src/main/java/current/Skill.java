package current;

import java.io.DataInputStream;

// 技能：从 /text/<技能编号> 读取名称、说明、消耗、目标、威力、动画与附加/解除的状态。
public final class Skill {
	public int id;
	public String name = "";
	public String description = "";
	public int mpCost;
	// 1/3 我方单体, 2/4 我方全体, 0 敌方单体, 5 敌方全体
	public int targetType;
	public int power, spread, iconFrame;
	// 战斗动画编号（ScriptPlayer.loadScript）
	public int anim = 1705009;
	// 解除与附加的状态编号（Effect.applyEffects）
	public int[] removeIds, addIds;

	/**
	 * Layout: UTF name, UTF description, int mpCost, byte targetType, int power, int spread,
	 * int iconFrame, int anim, byte n + n int removeIds, byte m + m int addIds. A missing or short
	 * record leaves the fields read so far and never throws.
	 */
	public Skill(int id) {
		this.id = id;
		try {
			// For a missing record the stream is null; the first read then throws and is swallowed
			// like a short read.
			DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/text/" + id));
			name = dis.readUTF();
			description = dis.readUTF();
			mpCost = dis.readInt();
			targetType = dis.readByte();
			power = dis.readInt();
			spread = dis.readInt();
			iconFrame = dis.readInt();
			anim = dis.readInt();
			removeIds = readIds(dis);
			addIds = readIds(dis);
			dis.close();
		} catch (Exception e) {
		}
	}

	// byte count then that many ints; null when the count is 0
	static int[] readIds(DataInputStream dis) throws java.io.IOException {
		// readByte is signed, so a count byte above 127 reads as negative and also gives null.
		int n = dis.readByte();
		if (n <= 0) return null;
		int[] ids = new int[n];
		for (int i = 0; i < n; i++) ids[i] = dis.readInt();
		return ids;
	}
}
