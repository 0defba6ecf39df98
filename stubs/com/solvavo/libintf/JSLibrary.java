// Stand-in for the host runtime's base class of the libraries that it loads for JavaScript.
package com.solvavo.libintf;

public abstract class JSLibrary implements Library {
    public abstract String getNameSpace();
}
