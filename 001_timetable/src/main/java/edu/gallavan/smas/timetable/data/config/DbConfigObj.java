/*
 * Holds one configuration row in memory and remembers the key and index it had before the latest
 * change, so DbConfig.rename can find the stored row. The no-argument constructor uses empty
 * strings and index -1 as unset values.
 */
package edu.gallavan.smas.timetable.data.config;

/**
* <!-- DbConfigObj --> <br>
* data object representing configuration options
* 
* @see DbConfig
*/

public class DbConfigObj {
    private String key;             // main key
    /**
     * Only meaningful while keyChanged is set; it holds the key before the latest change, so
     * changing A to B and then to C leaves B here.
     */
    private String oldKey;          // old key if changed
    private int indx;               // index of key
    private int oldIndx;            // old index if changed
    private String value;           // value of key
    private String description;     // description of key
    private boolean keyChanged;
    private boolean indexChanged;

    public DbConfigObj() {
        key = "";
        oldKey = "";
        indx = -1;
        oldIndx = -1;
        value = "";
        description = "";
        keyChanged = false;
        indexChanged = false;
    }

    public DbConfigObj(String _key, int _indx, String _value, String _description) {
        key = _key;
        oldKey = "";
        indx = _indx;
        oldIndx = -1;
        value = _value;
        description = _description;
        keyChanged = false;
        indexChanged = false;
    }

    public String getKey() { return (key); }
    public String getOldKey() { return (oldKey); }
    /**
     * Setting the same key again records nothing; the current key must not be null, since equals
     * is called on it.
     */
    public void setKey(String _key) {
        if (! key.equals(_key)) {
            oldKey = key;
            key = _key;
            keyChanged = true;
        }
    }
    
    public int getIndex() { return (indx); }
    public int getOldIndex() { return (oldIndx); }
    public void setIndex(int _indx) {
        if (indx != _indx) {
            oldIndx = indx;
            indx = _indx;
            indexChanged = true;
        }
    }
    
    public String getValue() { return (value); }
    public void setValue(String _value) { value = _value;}
    
    public String getDescription() { return (description); }
    public void setDescription(String _description) { description = _description;}
    
    public boolean getKeyChanged() { return(keyChanged); }
    public boolean getIndexChanged() { return(indexChanged); }

    /**
     * Key first, then index; each part is recorded as changed only if it differs from the current
     * one.
     */
    public void renameTo(String _key, int _indx) {
    	setKey(_key);
    	setIndex(_indx);
    }
}
