/*
 * Subclass that assigns the four collaborators from an Android Context and moves work between
 * threads. loadImage and handleImage run their base versions as BackgroundExecutor tasks, so store
 * lookups and writes stay off the calling thread. notifySuccess and notifyError post the base
 * delivery to the UI thread through UiThreadExecutor. Each getInstance_ call builds a new
 * instance.
 */
package de.sydevia.cloud.network.image;

import android.content.Context;
import android.graphics.Bitmap;

import de.sydevia.cloud.cache.ContextBitmapCache;
import de.sydevia.cloud.network.RequestHolder;
import de.sydevia.cloud.network.Result;
import de.sydevia.cloud.network.SessionHandlingAccess_;
import de.sydevia.cloud.network.SessionRequestFactory_;
import de.sydevia.cloud.network.VolleyRequestQueue_;
import de.sydevia.cloud.network.resources.data.ReSTFSResource;
import de.sydevia.cloud.utilities.Consumer;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class ImageService_ extends ImageService
{
  private Context context_;

  private ImageService_(Context context)
  {
    context_ = context;
    // Collaborators are resolved in the constructor, so the base methods can use them at once.
    init_();
  }

  public static ImageService_ getInstance_(Context context)
  {
    return new ImageService_(context);
  }

  private void init_()
  {
    requestQueue = VolleyRequestQueue_.getInstance_(context_);
    sessionRequestFactory = SessionRequestFactory_.getInstance_(context_);
    // A new bitmap store is created on every init_, including on rebind.
    localImageStore = ContextBitmapCache.create(context_);
    sessionHandling = SessionHandlingAccess_.getInstance_(context_);
  }

  /**
   * Replaces the context and reassigns all four collaborators, so later calls use the new context.
   */
  public void rebind(Context context)
  {
    context_ = context;
    init_();
  }

  @Override
  void notifySuccess(final Consumer<Result<Bitmap>> imageConsumer, final Bitmap image)
  {
    // Posts with no delay; the base method runs later on the UI thread, not inside this call.
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        ImageService_.super.notifySuccess(imageConsumer, image);
      }
    }, 0L);
  }

  @Override
  void notifyError(final Consumer<Result<Bitmap>> imageConsumer, final Result<Bitmap> error)
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      @Override
      public void run()
      {
        ImageService_.super.notifyError(imageConsumer, error);
      }
    }, 0L);
  }

  @Override
  void loadImage(final ReSTFSResource resource, final String command, final String gravity, final int width, final int height, final Consumer<Result<Bitmap>> imageConsumer, final Consumer<String> thumbnailURIConsumer, final RequestHolder requestHolder)
  {
    // The holder returned by loadImageForFile may still be empty when this task starts.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ImageService_.super.loadImage(resource, command, gravity, width, height, imageConsumer, thumbnailURIConsumer, requestHolder);
        } catch (Throwable localThrowable)
        {
          // Passes any Throwable from the task to the thread's default uncaught exception handler.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }

  @Override
  void handleImage(final Consumer<Result<Bitmap>> imageConsumer, final ReSTFSResource resource, final String command, final String gravity, final int width, final int height, final Bitmap response)
  {
    // Called from the Volley response listener; the store write and the success report are queued
    // as a background task.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      @Override
      public void execute()
      {
        try
        {
          ImageService_.super.handleImage(imageConsumer, resource, command, gravity, width, height, response);
        } catch (Throwable localThrowable)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
        }
      }
    });
  }
}
