package de.pelsavia.framework.core;

import de.pelsavia.framework.bootstrap.CoreLoad;

/**
 * Start-Activity der App; das Verhalten ist in {@link CoreLoad} festgelegt
 */
public class CoreActivity extends CoreLoad {

}
