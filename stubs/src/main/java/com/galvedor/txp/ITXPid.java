// Stand-in for the application server's ITXPid: identifies one run of a transaction process.
package com.galvedor.txp;

public interface ITXPid {
}
