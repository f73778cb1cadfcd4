/*
 * Each tab fragment shows the files of one QQ category from Garbage.instance.qqGarbage and cleans
 * only that category. Subclasses just pick which BaseFile to use; their getter is read on each
 * access, so the list and the clean both see the category as it is at that moment.
 */
package com.drararia.cleaner.qq.fragments

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.expert.cleaning.R
import com.drararia.cleaner.common.data.BaseFile
import com.drararia.cleaner.common.data.Garbage
import com.solnelia.cleaner_second.manager.ManagerUtil

/** One tab of the QQ detail screen: the files of one QQGarbage category and a clean button. */
abstract class BaseFileFragment : Fragment(R.layout.fragment_file) {

    abstract val garbage: BaseFile

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each row is the file name with its size as measured when the view is created. The list
        // is not refreshed afterwards.
        view.findViewById<ListView>(com.solnelia.cleaner_second.R.id.recycle).adapter =
            ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                garbage.files.map { it.name + "  " + ManagerUtil.formatSizeStr2(it.length()) })
        view.findViewById<View>(com.solnelia.cleaner_second.R.id.clear).setOnClickListener {
            // clean deletes this category's files, empties its list, adds the freed bytes to
            // today's total and opens the cleaning screen. The detail activity is then finished.
            Garbage.instance.qqGarbage.clean(requireContext(), listOf(garbage), R.drawable.qq_cleanning)
            requireActivity().finish()
        }
    }
}

class QQEmotionFragment : BaseFileFragment() {
    override val garbage get() = Garbage.instance.qqGarbage.emotion
}

class QQPictureFragment : BaseFileFragment() {
    override val garbage get() = Garbage.instance.qqGarbage.picture
}

class QQShortVideoFragment : BaseFileFragment() {
    override val garbage get() = Garbage.instance.qqGarbage.video
}

class QQReceiveFileFragment : BaseFileFragment() {
    override val garbage get() = Garbage.instance.qqGarbage.file
}
