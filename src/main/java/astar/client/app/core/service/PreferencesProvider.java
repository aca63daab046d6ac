/*
 * Lets another process write boolean settings into this app's private "preferences" file through a
 * ContentResolver insert; query, getType, delete and update do nothing.
 */
package astar.client.app.core.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * content://io.github.alrerel.igniter/preferences: insert writes each boolean value into the
 * "preferences" file. Nothing else is served.
 */
public class PreferencesProvider extends ContentProvider
{
  @Override
  public boolean onCreate()
  {
    return true;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values)
  {
    // The uri is not examined, so every insert routed to this provider writes the same file.
    SharedPreferences.Editor editor = getContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
    for (String key : values.keySet())
    {
      editor.putBoolean(key, values.getAsBoolean(key));
    }
    // commit writes synchronously, so the values are stored before insert returns the same uri.
    editor.commit();
    return uri;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    return null;
  }

  @Override
  public String getType(Uri uri)
  {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs)
  {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
  {
    return 0;
  }
}
