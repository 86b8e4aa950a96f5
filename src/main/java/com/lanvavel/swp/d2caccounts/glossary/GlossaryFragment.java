/*
 * Lists every glossary item from AppConfig and lets the user search it from the action bar. Text
 * typed into the SearchView is passed to the adapter, which filters titles. Tapping a row opens
 * GlossaryDetailsActivity for the item at that filtered position. The search view hides the
 * activity's app bar title while expanded and shows it again on close. Its inner text field,
 * background plate and icons are restyled through reflection on private SearchView fields. adapter
 * and title are set in onViewCreated, and the listeners depend on both.
 */
package com.lanvavel.swp.d2caccounts.glossary;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.syletix.apm.common.android.adk.Callback;
import com.lanvavel.swp.d2caccounts.R;
import com.lanvavel.swp.d2caccounts.model.AppConfig;
import com.lanvavel.swp.d2caccounts.model.GlossaryItem;
import com.lanvavel.swp.d2caccounts.utils.QLog;

import java.lang.reflect.Field;
import java.util.List;

public class GlossaryFragment extends Fragment
{
    /**
     * Created in onViewCreated; the click and query listeners both call it.
     */
    private GlossaryAdapter adapter;
    /**
     * The activity's app bar title view, not part of this fragment's layout. It is hidden and
     * shown by the search listeners.
     */
    private View title;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Callback.onItemClick_ENTER(view, position);
            // The position is into the filtered list, so the opened item is the row the user
            // tapped even while a search is active.
            GlossaryItem glossaryItem = adapter.getItem(position);
            getActivity().startActivity(GlossaryDetailsActivity.createIntent(getActivity(), glossaryItem));
            Callback.onItemClick_EXIT();
        }
    };

    private View.OnClickListener onSearchClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Callback.onClick_ENTER(view);
            // Hides the app bar title while the search field is expanded; onClose shows it again.
            title.setVisibility(View.GONE);
            Callback.onClick_EXIT();
        }
    };

    private SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener()
    {
        @Override
        public boolean onClose()
        {
            title.setVisibility(View.VISIBLE);
            // Returning false lets SearchView run its default close handling after the title is
            // restored.
            return false;
        }
    };

    private SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener()
    {
        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Returning false leaves submission to SearchView's default handling. Filtering
            // already happens as the text changes.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Filters on every keystroke. Clearing the text passes "" or null, and both show all
            // items.
            adapter.updateFilterText(newText);
            return true;
        }
    };

    /**
     * Creates a new instance of the glossary list fragment.
     *
     * @return a glossary list fragment
     */
    public static GlossaryFragment newInstance()
    {
        GlossaryFragment fragment = new GlossaryFragment();

        // An empty Bundle is attached; nothing in this fragment reads arguments.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for the fragment and the search item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_glossary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Looked up in the activity, so it finds the app bar title outside this fragment's view.
        title = getActivity().findViewById(R.id.app_bar_title);

        List<GlossaryItem> glossaryItems = AppConfig.getInstance(getActivity()).getAllGlossaryItems();

        // population of the list view
        ListView listView = (ListView) view.findViewById(R.id.glossary_listview);
        // The adapter begins unfiltered, so every glossary item is listed.
        adapter = new GlossaryAdapter(getActivity(), glossaryItems);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnSearchClickListener(onSearchClickListener);
        searchView.setOnCloseListener(onCloseListener);
        searchView.setOnQueryTextListener(onQueryTextListener);

        // Styling runs after the listeners are attached, so the search still works even if
        // reflection fails.
        styleSearchView(searchView);
    }

    /**
     * Reflection failures are only logged here. setSearchTextColour catches its own exceptions, so
     * in practice only failures from setSearchIcons reach these handlers.
     */
    private void styleSearchView(SearchView searchView)
    {
        try
        {
            setSearchTextColour(searchView);
            setSearchIcons(searchView);
        }
        catch (NoSuchFieldException e)
        {
            QLog.e(e.getMessage(), e);
        }
        catch (IllegalAccessException e)
        {
            QLog.e(e.getMessage(), e);
        }
    }

    /**
     * Set text colour of search view and hint text
     *
     * @param searchView search view to change
     * @throws NoSuchFieldException   Reflection error
     * @throws IllegalAccessException Reflection error
     */
    private void setSearchTextColour(SearchView searchView) throws NoSuchFieldException, IllegalAccessException
    {
        // The private field names belong to the support SearchView. If one is missing or a cast
        // fails, the rest of this method is skipped, but setSearchIcons still runs.
        try
        {
            // set the search text color and hint text using reflection
            Field field = SearchView.class.getDeclaredField("mSearchSrcTextView");
            field.setAccessible(true);

            EditText mSearchTextView = (EditText) field.get(searchView);
            mSearchTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_text));
            mSearchTextView.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.light_text));
            // The keyboard's action key shows as a search action.
            mSearchTextView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            // The hint is cleared, so the empty field shows no placeholder.
            mSearchTextView.setHint("");

            // set the background of the search view using reflection
            field = SearchView.class.getDeclaredField("mSearchPlate");
            field.setAccessible(true);

            View searchViewBackground = (View) field.get(searchView);
            // mSearchPlate is the container behind the text field; replacing its background
            // changes the field's look.
            searchViewBackground.setBackgroundResource(R.drawable.search_edittext_bg);

        }
        catch (NoSuchFieldException e)
        {
            // This will be thrown if the search view implementation changes
            // since this is using reflection
            e.printStackTrace();
        }
        catch (Exception e)
        {
            // Catches any other failure, for example a field value of an unexpected type, so
            // styling problems never crash the menu setup.
            e.printStackTrace();
        }
    }

    /**
     * Set search end icons using resource id from reflection
     *
     * @param searchView search view to change
     * @throws NoSuchFieldException   reflection error
     * @throws IllegalAccessException reflection error
     */
    private void setSearchIcons(SearchView searchView) throws NoSuchFieldException, IllegalAccessException
    {
        // set the close image icon using reflection
        Field field = SearchView.class.getDeclaredField("mCloseButton");
        // There is no local catch here. If the close button field fails, the search icon step is
        // skipped too and the exception goes to styleSearchView.
        field.setAccessible(true);
        ImageView closeImageView = (ImageView) field.get(searchView);
        closeImageView.setImageResource(R.drawable.ic_menu_close);

        // set the search icon using reflection
        field = SearchView.class.getDeclaredField("mSearchButton");
        field.setAccessible(true);
        ImageView searchImageView = (ImageView) field.get(searchView);
        searchImageView.setImageResource(R.drawable.ic_menu_search);
    }

}
