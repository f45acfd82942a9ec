/*
 * Declares sending a raw packet and looking up a telegram by numeric address.
 */
package de.pelravan.globals.bmx;

public interface BMXNetInterface
{
	public void sendPacket(byte[] message);
	public BMXTelegram getTelegramForAddress(int address);
}
