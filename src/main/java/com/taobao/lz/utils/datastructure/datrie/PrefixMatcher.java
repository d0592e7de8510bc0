package com.taobao.lz.utils.datastructure.datrie;

import java.util.Map;

public interface PrefixMatcher {
    /**
     * Add an integer-value-mapping prefix.
     * <br />
     * 当匹配的字符串在前缀树的这个前缀处终结，且匹配的后缀不被前缀的后缀完全覆盖时，
     * 该字符串会匹配这个前缀，此时，将返回这个值。
     * <p/>
     * 如果在添加时，该前缀已经作为字符串存在于前缀树中，返回false，程序不会改变原有值。
     *
     * @param s 加入的前缀
     * @param mapValue 前缀对应的值
     * @return true if added, false if exists in the dat already
     */
    public boolean addPrefix(String s, Object mapValue);

    /**
     * Removes s from the trie.
     */
    public void delete(String s); // 从前缀树中删除一个字符串

    /**
     * Returns the longest stored prefix of s, or null when none matches.
     */
    public String searchPrefix(String s); // 查找s在前缀树中的最长匹配前缀

    public Object getMapValue(String s);  // 获取s对应的前缀的对应值，null if not key prefix

	/**
	 * Returns the longest stored prefix of str together with its value, or null when none matches.
	 */
	public Map.Entry<String, Object> getBoth(String str);
}
