package org.elvarix.orariotreni.app.data;

/**
 * Describes a backup file.
 */
public class BackupMetadata {
    /**
     * Version of application used to create the backup
     */
    public int appVer;

    /**
     * If a password is needed for decrypting the backup
     */
    public boolean needsPassword;
}
