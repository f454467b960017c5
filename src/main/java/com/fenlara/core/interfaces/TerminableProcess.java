package com.fenlara.core.interfaces;

/**
 * A long-running process that can be asked to stop, such as the first-run configuration and its
 * download pool.
 */
public interface TerminableProcess {

    /**
     * Asks the process to stop; work already queued is dropped.
     */
    void terminate();

    /**
     * True from the first terminate() call on, and once the process has ended.
     */
    boolean isTerminating();
}
