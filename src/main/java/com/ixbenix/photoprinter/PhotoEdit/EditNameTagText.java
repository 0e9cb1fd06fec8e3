/*
 * Form for the name tag details. Its fields are filled from EditNameTag.s_infoArray when it opens.
 * OK writes every field back, broadcasts "init_name_tag" to the name tag screen and closes; back
 * closes without saving anything.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.R;

public class EditNameTagText extends Activity implements View.OnClickListener
{
	// One field for each entry of EditNameTag.s_infoArray, in its order.
	private static final int[] INFO_IDS = { R.id.et_edit_name_tag_text_name, R.id.et_edit_name_tag_text_position,
			R.id.et_edit_name_tag_text_company, R.id.et_edit_name_tag_text_mobile, R.id.et_edit_name_tag_text_email,
			R.id.et_edit_name_tag_text_tel, R.id.et_edit_name_tag_text_website, R.id.et_edit_name_tag_text_address,
			R.id.et_edit_name_tag_text_address_detail };

	/**
	 * Index i matches INFO_IDS[i] and s_infoArray[i], so the three must keep the same order and
	 * length.
	 */
	private EditText[] m_etInfo = new EditText[INFO_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_name_tag_text);

		findViewById(R.id.iv_edit_name_tag_text_top_back).setOnClickListener(this);
		findViewById(R.id.btn_edit_name_tag_text_top_right).setOnClickListener(this);

		for(int i = 0; i < INFO_IDS.length; i++)
		{
			m_etInfo[i] = (EditText) findViewById(INFO_IDS[i]);
			m_etInfo[i].setText(EditNameTag.s_infoArray[i]);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.iv_edit_name_tag_text_top_back:
				finish();
				break;
			case R.id.btn_edit_name_tag_text_top_right:
				// Every field is written back, including empty ones, which replace the stored text
				// with "".
				for(int i = 0; i < INFO_IDS.length; i++)
					EditNameTag.s_infoArray[i] = m_etInfo[i].getText().toString();
				// Sent after the array is updated, so the receiver sees the new text.
				ComFun.sendBC(this, ComVal.BROADCAST_EDIT_NAME_TAG, "init_name_tag");
				finish();
				break;
			default:
				break;
		}
	}
}
