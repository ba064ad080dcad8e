package cn.Evviro;

/**
 * One youth right prevention article: the same fields as a protection article.
 */
public class YouthRightPrevent extends YouthRightProtect {
}
