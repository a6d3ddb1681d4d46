/*
 * Converts a legacy 1.0.0 network preset into a version 2.1.0 NetworkPreset and, run from the
 * command line, reads a legacy file and writes the converted preset to a new file. The network
 * converter walks the legacy device children in order. The device converter builds tx channels, rx
 * channels and tx flows from their legacy lists, and the per-item converters set audio media type
 * and Dante IDs. Channel Dante IDs come from list position, while flow IDs come from the legacy
 * data. A flow without channel IDs throws QuavetorException, which ends the whole conversion.
 */
package com.quavetor.presets.legacy;

import com.quavetor.exception.QuavetorException;
import com.quavetor.presets.DevicePreset;
import com.quavetor.presets.IPresetConstants;
import com.quavetor.presets.MediaTypePreset;
import com.quavetor.presets.NetworkPreset;
import com.quavetor.presets.PresetUtils;
import com.quavetor.presets.RxChannelPreset;
import com.quavetor.presets.TxChannelPreset;
import com.quavetor.presets.TxFlowPreset;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.util.PathUtil;
import com.quavetor.util.Version;

import java.io.File;
import java.io.FileOutputStream;

public class LegacyUtils
{
	public static NetworkPreset convert( LegacyNetworkPreset legacy ) throws QuavetorException
	{
		NetworkPreset np = new NetworkPreset();
		np.setVersion( IPresetConstants.PRESET_VERSION_2_1_0 );
		
		for ( int i = 0; i < legacy.getNumChildren(); i++ )
		{
			// The cast requires every legacy child to be a LegacyDevicePreset; any other child
			// type throws ClassCastException.
			LegacyDevicePreset legacyChild = (LegacyDevicePreset)legacy.getChild( i );
			DevicePreset dp = convert( legacyChild );
			if ( dp != null )
				np.getDevices().add( dp );
		}

		return np;
	}

	public static DevicePreset convert( LegacyDevicePreset legacy ) throws QuavetorException
	{
		DevicePreset dp = new DevicePreset();
		dp.setName( legacy.getName() );
		// Name and friendly name both take the single legacy name.
		dp.setFriendlyName( legacy.getName() );
		
		LegacyDevicePreset.TxChannelsPreset legacyTxChannels = legacy.getTxChannels();
		LegacyDevicePreset.RxChannelsPreset legacyRxChannels = legacy.getRxChannels();
		LegacyTxFlowsPreset legacyTxFlows = legacy.getTxFlows();
		
		for ( int i = 0; i < legacyTxChannels.getNumChildren(); i++ )
		{
			LegacyTxChannelPreset legacyChild = (LegacyTxChannelPreset)legacyTxChannels.getChild( i );
			// The child converters never return null, so every legacy channel and flow is kept,
			// channel list positions line up with the Dante IDs and flows keep their legacy IDs.
			TxChannelPreset tx = convert( legacyChild, i );
			if ( tx != null )
				dp.getTxChannels().add( tx );
		}
		
		for ( int i = 0; i < legacyRxChannels.getNumChildren(); i++ )
		{
			LegacyRxChannelPreset legacyChild = (LegacyRxChannelPreset)legacyRxChannels.getChild( i );
			RxChannelPreset rx = convert( legacyChild, i );
			if ( rx != null )
				dp.getRxChannels().add( rx );
		}
		
		for ( int i = 0; i < legacyTxFlows.numTxFlows(); i++ )
		{
			LegacyTxFlowsPreset.TxFlow legacyChild = legacyTxFlows.txFlowAtIndex( i );
			TxFlowPreset txFlow = convert( legacyChild, i );
			if ( txFlow != null )
				dp.getTxFlows().add( txFlow );
		}

		return dp;
	}

	/**
	 * Dante IDs are one-based from the list index, so the channel at index 0 gets ID 1 and index 3
	 * gets ID 4. Labels are appended in legacy order, and a null label array adds none.
	 */
	public static TxChannelPreset convert( LegacyTxChannelPreset legacy, int idx )
	{
		TxChannelPreset tx = new TxChannelPreset();
		tx.setMediaType( MediaTypePreset.AUDIO );
		tx.setDanteId( idx+1 );
		
		String[] labels = legacy.getLabels();
		if ( labels != null )
		{
			for ( int i = 0; i < labels.length; i++ )
				tx.getLabels().add( labels[i] );
		}
		
		return tx;
	}

	/**
	 * Uses the same one-based ID as tx channels. The subscribed device and channel are copied only
	 * for a DanteSubscription; a null or other subscription leaves them unset.
	 */
	public static RxChannelPreset convert( LegacyRxChannelPreset legacy, int idx )
	{
		RxChannelPreset rx = new RxChannelPreset();
		rx.setMediaType( MediaTypePreset.AUDIO );
		rx.setDanteId( idx+1 );
		rx.setName( legacy.getName() );
		
		ISubscription sub = legacy.getSubscription();
		if ( sub != null && sub instanceof DanteSubscription )
		{
			rx.setSubscribedChannel( ((DanteSubscription)sub).getChannel() );
			rx.setSubscribedDevice( ((DanteSubscription)sub).getDevice() );
		}

		return rx;
	}

	/**
	 * The flow keeps the legacy flow's own ID rather than one derived from idx. Each legacy
	 * channel ID becomes one slot in order, so IDs [1, 2] give two slots pointing at channels 1
	 * and 2.
	 */
	public static TxFlowPreset convert( LegacyTxFlowsPreset.TxFlow legacy, int idx ) throws QuavetorException
	{
		TxFlowPreset txFlow = new TxFlowPreset();
		txFlow.setMediaType( MediaTypePreset.AUDIO );
		txFlow.setDanteId( legacy.getId() );
		
		int[] channelIds = legacy.getTxChannelIds();
		if ( channelIds == null || channelIds.length == 0 )
			throw new QuavetorException( "Invalid txflow data" );
		
		for ( int i = 0; i < channelIds.length; i++ )
		{
			TxFlowPreset.Slot slot = new TxFlowPreset.Slot();
			slot.setChannelId( channelIds[i] );
			txFlow.getSlots().add( slot );
		}
		
		return txFlow;
	}

	/**
	 * Expects a legacy path and an output path, each resolved through PathUtil. Too few arguments
	 * prints usage and exits with status 0, while every later failure exits with 1.
	 */
	public static void main( String[] arg ) throws Exception
	{
		// Because overwrite is fixed to true, the existence check below never stops an existing
		// output file from being replaced.
		boolean overwrite = true;

		if ( arg.length < 2 )
		{
			System.err.println( "Usage: LEGACY_FILE NEW_FILE" );
			System.exit( 0 );
		}
		
		String legacyFilename = PathUtil.resolveString( arg[0] );
		String presetFilename = PathUtil.resolveString( arg[1] );

		File legacyFile = new File( legacyFilename );
		File presetFile = new File( presetFilename );

		if ( !legacyFile.exists() )
		{
			System.err.println( "Error: legacy preset file " + legacyFilename + " no found" );
			System.exit( 1 );
		}

		if ( presetFile.exists() && overwrite == false )
		{
			System.err.println( "Error: file " + presetFilename + " already exists" );
			System.exit( 1 );
		}

		// The version is read before the full parse. Only files reporting exactly 1.0.0 pass; any
		// other version is rejected as not legacy.
		Version legacyVersion = PresetUtils.getPresetVersion( legacyFile );
		if ( legacyVersion == null )
		{
			System.err.println( "Error: unable to read version from legacy preset file " + legacyFilename );
			System.exit( 1 );
		}

		if ( legacyVersion.equals( new Version( 1, 0, 0 ) ) == false )
		{
			System.err.println( "Error: file " + legacyFilename + " is not a legacy preset file" );
			System.exit( 1 );
		}

		LegacyNetworkPreset legacyPreset = null;
		LegacyPresetFileHandler legacyHandler = new LegacyPresetFileHandler( null );

		try
		{
			legacyPreset = legacyHandler.read( legacyFile );
		}
		catch ( QuavetorException ae )
		{
			System.err.println( "Error reading legacy preset file " + legacyFilename + ": " + ae.toString() );
			System.exit( 1 );
		}

		// A QuavetorException from conversion, such as an empty tx flow, is not caught here and
		// leaves main through its throws clause.
		NetworkPreset preset = LegacyUtils.convert( legacyPreset );
		if ( preset == null )
		{
			System.err.println( "Error converting legacy preset file " + legacyFilename );
			System.exit( 1 );
		}

		try
		{
			// Opening the FileOutputStream truncates any existing file. Any exception while saving
			// is reported and exits with status 1.
			PresetUtils.savePreset( preset, new FileOutputStream( presetFile ) );
		}
		catch ( Exception e )
		{
			System.err.println( "Error writing preset file " + presetFilename + ": " + e );
			System.exit( 1 );
		}
		
	}
}
