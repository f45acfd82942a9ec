package de.pelravan.globals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils
{
	private HashUtils()
	{
	}

	public static String doHash(String username, String password)
	{
		String text = (username == null ? "" : username) + (password == null ? "" : password);
		try
		{
			return HexUtils.getString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
