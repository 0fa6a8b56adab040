/*
 * Rule configuration model with fuzzy and strict flags, name/value rules and exceptions, and
 * keywords.
 */
package com.meituan.android.config.model;

import java.util.List;

public class RuleConfig {
    public boolean fuzzy;
    public boolean strict;

    public static class RuleItem {
        public String name;
        public String value;
    }

    public List<RuleItem> rules;
    public List<RuleItem> exceptions;
    public List<String> keywords;
}
