package com.mivalio.appdata;

/**
 * Key groups that screens and adapters implement: extras passed between screens, server field
 * names and order meta-data labels.
 */
public interface Keys {

    /** Keys of extras passed between screens. */
    interface Extras {
    }

    /** Names of fields sent to the server. */
    interface APIFieldKeys {
    }

    /** Labels of the order meta-data entries. */
    interface MetaDataKeys {
    }
}
