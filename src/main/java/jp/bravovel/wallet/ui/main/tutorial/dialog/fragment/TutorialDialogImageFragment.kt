/*
 * Displays one tutorial image, taken either from a drawable resource id or from a bitmap supplied
 * later. Only the resource id is carried across recreation through the saved-instance Bundle; the
 * bitmap is not saved. setImageView applies a bitmap immediately when the lifecycle's shouldUpdate
 * check passes, and otherwise stores it in imageBitmap. onViewCreated then shows any stored
 * bitmap, falling back to imageResource when none is held.
 */
package jp.bravovel.wallet.ui.main.tutorial.dialog.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import jp.bravovel.wallet.R
import jp.bravovel.wallet.core.extension.shouldUpdate

class TutorialDialogImageFragment : Fragment() {
    var imageBitmap: Bitmap? = null
    /**
     * Defaults to -1 until a caller assigns it. onCreate keeps the current value when the saved
     * Bundle lacks the key.
     */
    var imageResource: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let { imageResource = it.getInt(KEY_IMAGE_RESOURCE, imageResource) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_IMAGE_RESOURCE, imageResource)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_tutorial_image_area, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A pending bitmap takes precedence over the drawable resource
        imageBitmap?.let { bitmap ->
            requireView().findViewById<ImageView>(R.id.imageView)?.let { imageView ->
                imageView.setImageBitmap(bitmap)
                // Returning here skips the resource fallback below, so the resource never replaces
                // the bitmap.
                return
            }
        }
        requireView().findViewById<ImageView>(R.id.imageView)?.setImageResource(imageResource)
    }

    fun setImageView(imageBitmap: Bitmap?) {
        if (this.lifecycle.shouldUpdate()) {
            imageBitmap?.let { bitmap ->
                requireView().findViewById<ImageView>(R.id.imageView)?.let { imageView ->
                    imageView.setImageBitmap(bitmap)
                }
            }
        } else {
            // Keep the bitmap until the view is created
            this.imageBitmap = imageBitmap
        }
    }

    private companion object {
        const val KEY_IMAGE_RESOURCE = "imageResource"
    }
}
