/*
 * Extends the Java environment queries with access to an anti-aliasing renderer.
 */
package com.quavetor.gui.app;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.gui.platform.IAARenderer;

public interface ISwingEnvironment extends IJavaEnvironment
{
	public IAARenderer getAARenderer();

}
