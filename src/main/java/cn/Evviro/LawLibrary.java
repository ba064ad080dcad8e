package cn.Evviro;

/**
 * One law library entry: the same fields as a law knowledge article.
 */
public class LawLibrary extends LawKnowledge {
}
