// Stand-in for the host runtime's library interface; the host hands JavaScript calls on through it.
package com.solvavo.libintf;

public interface Library {
    Object[] execute(String actionName, Object[] params);
}
