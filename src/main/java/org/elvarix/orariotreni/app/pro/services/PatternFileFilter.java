package org.elvarix.orariotreni.app.pro.services;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the files whose whole name matches a regular expression.
 */
class PatternFileFilter implements FilenameFilter {
    private final Pattern pattern;

    PatternFileFilter(String regex) {
        pattern = Pattern.compile(regex);
    }

    @Override
    public boolean accept(File dir, String name) {
        return pattern.matcher(name).matches();
    }
}
