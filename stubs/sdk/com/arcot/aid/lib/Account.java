// Stand-in for the Arcot AID SDK class (outside SDK, not in the first commit): a provisioned account.
package com.arcot.aid.lib;

/**
 * An account provisioned by {@link AID}; its id is the arcotId it was provisioned from.
 */
public class Account {

    private final String mId;

    Account(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
