/*
 * Bottom sheet that lets the user pick one rule item. onCreateView reads a dialog type and a list
 * of integer ids from the fragment arguments. It maps each id through RuleCondition.fromType or
 * RuleAction.fromType and gives the result to RulesAdapter. Clicking a row passes that item to the
 * parent's DialogInterface, when one is found, and then dismisses the sheet. A missing or empty id
 * list dismisses at once, and a type other than CONDITION or ACTION yields an empty title and no
 * rows.
 */
package cz.dorvezo.forms.activity

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IntDef
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cz.dorvezo.app.ClientFragment
import cz.dorvezo.data.nrewrite.RuleAction
import cz.dorvezo.data.nrewrite.RuleCondition
import cz.dorvezo.data.nrewrite.RuleItem
import cz.dorvezo.gui.R
import cz.dorvezo.gui.databinding.RuleSelectionDialogBinding
import cz.dorvezo.gui.databinding.RuleSelectionDialogItemBinding
import kotlin.annotation.AnnotationRetention

/**
 * Dialog fragment showing rule selection. It takes type of a dialog ([TYPE_EXTRA])
 * and list of ids that should be converted to the specific rules ([ITEMS_EXTRA]).
 * The communication is done through [DialogInterface].
 */
class RuleSelectionDialog : BottomSheetDialogFragment(), ClientFragment<RuleSelectionDialog.DialogInterface> {

    private lateinit var binding: RuleSelectionDialogBinding

    override fun getParentInterface(): DialogInterface? {
        return getParentInterface(DialogInterface::class.java, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The adapter is attached before any argument check, so the list has a RulesAdapter on
        // every path, and the later cast to RulesAdapter relies on this.
        binding = RuleSelectionDialogBinding.inflate(inflater, container, false).also {
            it.ruleItemList.adapter = RulesAdapter(it.root.context) { ruleItem ->
                parentInterface?.onRuleSelected(ruleItem)
                dismiss()
            }
        }

        // With no arguments the type is null, so both when blocks take their else branch.
        @Type
        val type = arguments?.getInt(TYPE_EXTRA)

        // takeIf turns an empty list into null, so a missing list and an empty list both take the
        // same early dismiss.
        val itemsIds = arguments?.getIntegerArrayList(ITEMS_EXTRA)?.takeIf { it.isNotEmpty() }
        if (itemsIds == null) {
            dismiss()
            return binding.root
        }

        binding.title.text = when (type) {
            CONDITION -> getString(R.string.condition_type)
            ACTION -> getString(R.string.action_type)
            else -> ""
        }

        // mapNotNull drops ids whose fromType returns null; for example, ids [3, 99] where only 3
        // maps to a rule give a single row.
        val rulesList = itemsIds.mapNotNull {
            when (type) {
                CONDITION -> RuleCondition.fromType(it)
                ACTION -> RuleAction.fromType(it)
                else -> null
            }
        }

        (binding.ruleItemList.adapter as RulesAdapter).refreshData(rulesList)
        return binding.root
    }

    /**
     * The interface used for communication about the rule selection.
     */
    interface DialogInterface {

        /**
         * Called when the rule was selected from the dialog.
         * In case of the error or dismissal, there is no callback.
         */
        fun onRuleSelected(ruleItem: RuleItem)
    }

    private class RulesViewHolder(viewBinding: RuleSelectionDialogItemBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        val binding: RuleSelectionDialogItemBinding = viewBinding
    }

    private class RulesAdapter(
        private val context: Context,
        val onItemClick: (ruleItem: RuleItem) -> Unit,
    ) : RecyclerView.Adapter<RulesViewHolder>() {

        private val items = mutableListOf<RuleItem>()

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RulesViewHolder {
            val binding = RuleSelectionDialogItemBinding.inflate(LayoutInflater.from(context), parent, false)
            val holder = RulesViewHolder(binding)
            holder.itemView.setOnClickListener {
                // The position is read when the click happens, not when the holder is created,
                // because one holder is rebound to different positions as the list scrolls.
                onItemClick(items[holder.adapterPosition])
            }
            return holder
        }

        override fun onBindViewHolder(holder: RulesViewHolder, position: Int) {
            val item = items[position]
            holder.binding.ruleTitle.text = item.title
        }

        /**
         * Replaces the whole list and redraws every row.
         */
        fun refreshData(data: Collection<RuleItem>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }
    }

    companion object {
        const val TYPE_EXTRA = "type_extra"
        const val CONDITION = 0
        const val ACTION = 1

        /**
         * List of [Int] values, which can be then converted to the specific rule.
         */
        const val ITEMS_EXTRA = "items_extra"

        /**
         * With SOURCE retention the annotation only lets lint check that values marked as Type are
         * CONDITION or ACTION, and it is absent at runtime.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(CONDITION, ACTION)
        annotation class Type
    }
}
