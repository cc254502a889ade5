package current;

// 状态附加时建立的提示对象；目前没有内容。
public final class SkillTip {
}
