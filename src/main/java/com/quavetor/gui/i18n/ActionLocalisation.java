/*
 * Fills a Swing Action's name, tooltip and mnemonic from a resource bundle. Each property uses a
 * key made of the action key plus a suffix, for example file.open becomes file.open.text,
 * file.open.tooltip and file.open.mnemonic. Call localise again whenever the bundle changes.
 */
package com.quavetor.gui.i18n;

import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class ActionLocalisation implements ILocalisable
{
	protected String	mActionKey;

	protected Action	mAction;


	public ActionLocalisation(String actionKey, Action action)
	{
		mActionKey = actionKey;

		mAction = action;
	}


	@Override
	public void localise(ResourceBundle bundle)
	{
		String name = getName(bundle);

		mAction.putValue(Action.NAME, name);
		mAction.putValue(Action.SHORT_DESCRIPTION, getTooltip(bundle));

		Integer mnemonic = getMnemonic(bundle);
		// When the bundle gives no mnemonic, null is stored here, replacing any earlier value.
		mAction.putValue(Action.MNEMONIC_KEY, mnemonic);
	}


	public String getName(ResourceBundle bundle)
	{
		return ResourceBundleUtils.getString(bundle, mActionKey + ".text");
	}


	public String getTooltip(ResourceBundle bundle)
	{
		return ResourceBundleUtils.getString(bundle, mActionKey + ".tooltip", null);
	}


	public Integer getMnemonic(ResourceBundle bundle)
	{
		String mnemonicKey = ResourceBundleUtils.getString(bundle, mActionKey + ".mnemonic", null);

		// The bundle text is parsed as a KeyStroke description, for example O gives the key code
		// for VK_O.
		return (mnemonicKey != null ? Integer.valueOf(KeyStroke.getKeyStroke(mnemonicKey).getKeyCode()) : null);
	}
}
