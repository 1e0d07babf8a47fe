// Stand-in for the platform's hook of an item: called with each movement a posting writes.
package com.torravio.fin.helper;

import com.torravio.balance.Movement;

public interface CommandItem {

    void executeNormal(Movement pMovement) throws Exception;

    void executeReverse(Movement pMovement) throws Exception;
}
