package com.quavetor.guppy;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for parsing Guppy network packets
 */
public class GuppyParser implements IGuppyConstants {
	
	// ====================================================================
	
	public static int getUint16( byte[] bytes, int baseOffset, int relativeOffset ) {
		// Reads two bytes big-endian. Masking with 0xff stops negative bytes from sign-extending,
		// so bytes 0x12 0x34 give 0x1234 = 4660. The caller must keep offset + 1 inside the array.
		int offset = baseOffset + relativeOffset;
		
		int uint16 = ((bytes[offset] & 0xff) << 8)
				+ (bytes[offset + 1] & 0xff);
		
		return uint16;
	}
	
	public static int getInt32( byte[] bytes, int baseOffset, int relativeOffset ) {
		int offset = baseOffset + relativeOffset;
		
		// The result is signed because the top byte shifted by 24 lands in the int sign bit, so
		// bytes FF FF FF FE give -2.
		int int32 = ((bytes[offset] & 0xff) << 24)
				+ ((bytes[offset + 1] & 0xff) << 16)
				+ ((bytes[offset + 2] & 0xff) << 8)
				+ (bytes[offset + 3] & 0xff);
		
		return int32;
	}
	
	public static long getUint32( byte[] bytes, int baseOffset, int relativeOffset ) {
		int offset = baseOffset + relativeOffset;
		
		// Each byte is widened to long before shifting, so the result stays unsigned and bytes FF
		// FF FF FE give 4294967294.
		long uint32 = (((long)(bytes[offset] & 0xff)) << 24)
				+ (((long)(bytes[offset + 1] & 0xff)) << 16)
				+ (((long)(bytes[offset + 2] & 0xff)) << 8)
				+ ((long)(bytes[offset + 3] & 0xff));
		
		return uint32;
	}
	
	// ====================================================================
	
	/**
	 * Parse Guppy monitoring messages from a packet which may contain several concatenated messages.
	 * Messages with non-monitoring or unsupported opcodes are skipped.
	 * @return the list of parsed monitoring messages, or null if the packet is malformed
	 */
	public static List<IGuppyMessage> parseMonitoringMessage(String deviceName, byte[] bytes ) {
		List<IGuppyMessage> messages = new ArrayList<IGuppyMessage>();
		
		int baseOffset = 0;
		int messageLength = 0;
		// Each message starts with its own total length, so the loop steps from message to
		// message. Any malformed message makes the whole packet return null, even if earlier
		// messages parsed.
		while ( baseOffset < bytes.length ) {
			//----------------------------------------
			// message header
			
			// confirm we can parse the message length field
			if ( baseOffset + 2 > bytes.length ) {
				System.err.println( "Invalid packet (" + deviceName + "): packet too short for message length for message at offset " + baseOffset );
				return null;
			}
			
			messageLength = getUint16( bytes, baseOffset, 0 );
			
			// confirm it's long enough for the whole message
			if ( baseOffset + messageLength > bytes.length ) {
				System.err.println( "Invalid packet (" + deviceName + "): packet too short for message for message at offset " + baseOffset );
				return null;
			}
			
			// confirm it's long enough for the base monitoring header
			if ( messageLength < 8 ) {
				System.err.println( "Invalid packet (" + deviceName + "): packet too short for monitoring header for message at offset " + baseOffset );
				return null;
			}
			
			// check the opcode
			int opcode = getUint16( bytes, baseOffset, 2 );
			// Opcode 1 is skipped silently. Other opcodes below 0x8000 are logged and skipped, and
			// parsing goes on with the next message.
			if ( opcode == 1 ) {
				// opcode 1; ignore it
			} else if ( opcode < 0x8000 ) {
				// non-monitoring opcode; ignore it
				System.err.println( "Invalid packet (" + deviceName + "): non-monitoring opcode for message at offset " + baseOffset );
			} else {
				//----------------------------------------
				// monitoring header
				
				// confirm it's long enough for the optional subheader and payload
				int subheaderLength = getUint16( bytes, baseOffset, 4 );
				int payloadLength = getUint16( bytes, baseOffset, 6 );
				// The header is four uint16 fields at offsets 0, 2, 4 and 6: length, opcode,
				// subheader length and payload length.
				if ( messageLength < (8 + subheaderLength + payloadLength) ) {
					System.err.println( "Invalid packet (" + deviceName + "): packet too short for subheader and payload for message at offset " + baseOffset );
					return null;
				}
				
				int sublocalOffset = 8;
				
				//----------------------------------------
				// monitoring subheader
				
				// confirm it's long enough for the sequence number
				if ( messageLength < (sublocalOffset + 2) ) {
					System.err.println( "Invalid packet (" + deviceName + "): packet too short for monitoring subheader for message at offset " + baseOffset );
					return null;
				}
				
				int monitorSeqnum = getUint16( bytes, baseOffset, sublocalOffset );
				
				// The payload starts right after the subheader, so a subheaderLength of 4 puts it
				// at offset 12 within the message.
				sublocalOffset += subheaderLength;
				
				//----------------------------------------
				// monitoring payload
				
				IGuppyMonitoringMessage message = null;
				
				if ( opcode == 0x8000 ) {
					//----------------------------------------
					// ifstats array header
					
					// confirm it's long enough for the payload
					if ( payloadLength < 2 ) {
						System.err.println( "Invalid packet (" + deviceName + "): payload too short for ifstats payload for message at offset " + baseOffset );
						return null;
					}
					
					// confirm it's long enough for the array header
					int ifStatsArrayOffset = getUint16( bytes, baseOffset, sublocalOffset );
					if ( messageLength < (ifStatsArrayOffset + 4) ) {
						System.err.println( "Invalid packet (" + deviceName + "): packet too short for ifstats array header for message at offset " + baseOffset );
						return null;
					}
					
					int numInterfaces = getUint16( bytes, baseOffset, ifStatsArrayOffset );
					int bytesPerInterface = getUint16( bytes, baseOffset, ifStatsArrayOffset + 2 );
					
					// confirm it's long enough for the array and header
					if ( messageLength < (ifStatsArrayOffset + 4 + ((long) numInterfaces * bytesPerInterface)) ) {
						System.err.println( "Invalid packet (" + deviceName + "): packet too short for ifstats array for message at offset " + baseOffset );
						return null;
					}
					
					// confirm we have some interfaces and they're >= the minimum size
					if ( numInterfaces == 0 || bytesPerInterface < 16 ) {
						System.err.println( "Invalid packet (" + deviceName + "): invalid ifstats array header for message at offset " + baseOffset );
						return null;
					}
					
					//----------------------------------------
					// array data
					
					// parse ifstats array
					GuppyInterfaceStatistics[] interfaceStatistics = new GuppyInterfaceStatistics[numInterfaces];
					
					for ( int i = 0; i < numInterfaces; i++ ) {
						int interfaceOffset = ifStatsArrayOffset + 4 + (i * bytesPerInterface);
						
						long txUtilisation = getUint32( bytes, baseOffset, interfaceOffset );
						long rxUtilisation = getUint32( bytes, baseOffset, interfaceOffset + 4 );
						long txErrors = getUint32( bytes, baseOffset, interfaceOffset + 8 );
						long rxErrors = getUint32( bytes, baseOffset, interfaceOffset + 12 );
						
						interfaceStatistics[i] = new GuppyInterfaceStatistics( txUtilisation, rxUtilisation, txErrors, rxErrors );
					}
					
					message = new GuppyIfstatsMonitoringMessage( opcode, monitorSeqnum, interfaceStatistics );
					messages.add( message );
				} else if ( opcode == 0x8001 ) {
					// confirm it's long enough for the payload
					if ( payloadLength < 4 ) {
						System.err.println( "Invalid packet (" + deviceName + "): payload too short for clock payload for message at offset " + baseOffset );
						return null;
					}
					
					int drift = getInt32( bytes, baseOffset, sublocalOffset );
					
					message = new GuppyClockMonitoringMessage( opcode, monitorSeqnum, drift );
					messages.add( message );
				} else if ( opcode == 0x8002 ) {
					// confirm it's long enough for the payload
					if ( payloadLength < 12 ) {
						System.err.println( "Invalid packet (" + deviceName + "): payload too short for signal presence payload for message at offset " + baseOffset );
						return null;
					}
					
					// parse payload descriptor
					int numTxChannels = getUint16( bytes, baseOffset, sublocalOffset );
					int firstTxChannelIndex = getUint16( bytes, baseOffset, sublocalOffset + 2 );
					int numRxChannels = getUint16( bytes, baseOffset, sublocalOffset + 4 );
					int firstRxChannelIndex = getUint16( bytes, baseOffset, sublocalOffset + 6 );
					int arrayOffset = getUint16( bytes, baseOffset, sublocalOffset + 8 );
					
					// confirm it's long enough for the array
					if ( (arrayOffset + (numTxChannels + numRxChannels)) > messageLength ) {
						System.err.println( "Invalid packet (" + deviceName + "): message too small for signal presence array for message at offset " + baseOffset );
						return null;
					}
					
					//----------------------------------------
					// array data
					
					int[] txValues = null;
					int[] rxValues = null;
					int v = baseOffset + arrayOffset;
					if ( numTxChannels > 0 ) {
						txValues = new int[numTxChannels];
						for ( int i = 0; i < txValues.length; i++ ) {
							txValues[i] = bytes[v++] & 0xff;
						}
					}
					if ( numRxChannels > 0 ) {
						rxValues = new int[numRxChannels];
						for ( int i = 0; i < rxValues.length; i++ ) {
							rxValues[i] = bytes[v++] & 0xff;
						}
					}
					
					message = new GuppySignalPresenceMonitoringMessage( opcode, monitorSeqnum, firstTxChannelIndex, firstRxChannelIndex, txValues, rxValues );
					messages.add( message );
				} else if ( opcode == 0x8003 ) {
					// confirm it's long enough for the payload
					if ( payloadLength < 12 ) {
						System.err.println( "Invalid packet (" + deviceName + "): payload too short for max latency payload for message at offset " + baseOffset );
						return null;
					}
					
					// parse payload descriptor
					int numRxFlows = getUint16( bytes, baseOffset, sublocalOffset );
					int firstRxFlowIndex = getUint16( bytes, baseOffset, sublocalOffset + 2 );
					int rxflowArrayOffset = getUint16( bytes, baseOffset, sublocalOffset + 4 );
					// Bytes at sublocalOffset + 6 and + 7 are not read.
					long samplerate = getUint32( bytes, baseOffset, sublocalOffset + 8 );
					
					// check for divide by 0
					if ( samplerate == 0 ) {
						System.err.println( "Invalid packet (" + deviceName + "): zero samplerate for max latency message at offset " + baseOffset );
						return null;
					}
					
					// confirm it's long enough for the array
					if ( messageLength < (rxflowArrayOffset + (4 * numRxFlows)) ) {
						System.err.println( "Invalid packet (" + deviceName + "): invalid rxflow array header for message at offset " + baseOffset );
						return null;
					}
					
					//----------------------------------------
					// array data
					
					long[] values = new long[numRxFlows];
					for ( int i = 0; i < numRxFlows; i++ ) {
						long latencySamples = getUint32( bytes, baseOffset, rxflowArrayOffset + (i * 4) );
						// The multiply is done in long, so the largest value, 4294967295 *
						// 1000000, still fits. For example, 48 samples at 48000 Hz gives 1000
						// microseconds; the division truncates.
						values[i] = (latencySamples * 1000000) / samplerate; // samples -> microseconds
					}
					
					message = new GuppyRxFlowMonitoringMessage( opcode, monitorSeqnum, firstRxFlowIndex, values );
					messages.add( message );
				} else if ( opcode == 0x8004 ) {
					// confirm it's long enough for the payload
					if ( payloadLength < 8 ) {
						System.err.println( "Invalid packet (" + deviceName + "): payload too short for late packets payload for message at offset " + baseOffset );
						return null;
					}
					
					// parse payload descriptor
					int numRxFlows = getUint16( bytes, baseOffset, sublocalOffset );
					int firstRxFlowIndex = getUint16( bytes, baseOffset, sublocalOffset + 2 );
					int rxflowArrayOffset = getUint16( bytes, baseOffset, sublocalOffset + 4 );
					
					// confirm it's long enough for the array
					if ( messageLength < (rxflowArrayOffset + (4 * numRxFlows)) ) {
						System.err.println( "Invalid packet (" + deviceName + "): invalid rxflow array header for message at offset " + baseOffset );
						return null;
					}
					
					//----------------------------------------
					// array data
					
					long[] values = new long[numRxFlows];
					for ( int i = 0; i < numRxFlows; i++ ) {
						// Late packet values are stored as raw counts with no unit conversion.
						values[i] = getUint32( bytes, baseOffset, rxflowArrayOffset + (i * 4) );
					}
					
					message = new GuppyRxFlowMonitoringMessage( opcode, monitorSeqnum, firstRxFlowIndex, values );
					messages.add( message );
				} else {
					// opcode not supported; ignore it
				}
			}
			
			// messageLength is at least 8 here, so every pass moves forward.
			baseOffset += messageLength;
		}
		
		// The list is empty when bytes is empty or when every message was skipped.
		return messages;
	}
}
