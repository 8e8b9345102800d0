// Stand-in for the application server's EndPointPropCnr: the properties of a session's end point.
package com.galvedor.server.monitor;

import com.galvedor.prop.PropCnr;

public class EndPointPropCnr extends PropCnr {
}
