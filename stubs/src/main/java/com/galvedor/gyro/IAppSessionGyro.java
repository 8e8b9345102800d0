// Stand-in for the application server's IAppSessionGyro: one user session of an application.
package com.galvedor.gyro;

public interface IAppSessionGyro {
}
