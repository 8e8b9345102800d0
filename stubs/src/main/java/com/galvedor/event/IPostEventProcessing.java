// Stand-in for the application server's IPostEventProcessing: work queued to run after an event.
package com.galvedor.event;

public interface IPostEventProcessing {
}
