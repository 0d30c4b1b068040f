/*
 * Binds a list of CardModel objects to a RecyclerView. Next-page cards get a plain button layout;
 * every other type gets item_card. On each bind, a card's header, title, subtitle, content,
 * labels, sync state, footer, images and actions are reset and filled, since holders are reused.
 * The caller's list is changed in place by add, removeAll and removeNextCard, each with its
 * matching notify call. Taps go to ActionsListener, to MainActivity.executeAPI for the next-page
 * card, or back to ScanBluetoothIdentityActivity with the card's tag id.
 */
package me.twig.twigme.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.twig.form.models.ElementModel;
import me.twig.form.models.FormModel;
import me.twig.twigme.R;
import me.twig.twigme.activities.ImageDetailActivity;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.activities.ScanBluetoothIdentityActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.CenterLayoutManager;
import me.twig.twigme.helpers.DynamicTableLayoutOnFormCard;
import me.twig.twigme.helpers.ViewPagerIndicator;
import me.twig.twigme.listeners.ActionsListener;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.DynamicTableApiModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.providers.InputWidgetDataSource;
import me.twig.twigme.util.Utils;

/**
 * Shows a page's cards, one plain view per card with what its CardModel carries: header, image
 * (a pager with dots for several, a centred row for a carousel), title, subtitle, content (a form
 * card's fields), labels, the offline sync state, footer and actions. Tapping a card runs its
 * click action; the next-page card loads the next page under the cards shown.
 */
public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the only two view types: the next-page card, and all other cards whatever their
     * card type.
     */
    private static final int VIEW_TYPE_CARD = 0;
    private static final int VIEW_TYPE_NEXT_CARD = 1;
    /** The element type of a form card's nested form field. */
    private static final String NESTED_FORM = "NESTED_FORM";

    /**
     * The context builds views and loads images; the activity starts screens and is handed to
     * listeners and nested tables.
     */
    private final Context context;
    private final Activity activity;
    /**
     * This is the caller's list itself, not a copy, so changes made outside show only after a
     * notify call.
     */
    private final ArrayList<CardModel> cardArrayList;
    /**
     * False hides every action button, whatever a card's own isShowActions says.
     */
    private final boolean showActions;
    /**
     * This is set only from outside; add reads it and removeAll clears it.
     */
    private boolean lastCardIsDummyCard;

    public CardAdapter(Context context, Activity activity, ArrayList<CardModel> cardArrayList, boolean showActions) {
        this.context = context;
        this.activity = activity;
        this.cardArrayList = cardArrayList;
        this.showActions = showActions;
    }

    /**
     * Adds a card at the position, or at the end for -1 (above a trailing blank card).
     */
    public void add(CardModel cardModel, int position) {
        if (position == -1) {
            // With five cards and a blank last card, -1 becomes 4, so the new card goes in front
            // of the blank one, which moves to 5. With an empty list the position is 0.
            position = lastCardIsDummyCard && !cardArrayList.isEmpty() ? cardArrayList.size() - 1 : cardArrayList.size();
        }
        cardArrayList.add(position, cardModel);
        notifyItemInserted(position);
    }

    public void removeAll() {
        cardArrayList.clear();
        // The blank card goes with the rest; keeping the flag would put the next -1 addition in
        // front of the first real card.
        lastCardIsDummyCard = false;
        notifyDataSetChanged();
    }

    /**
     * Removes the next-page card, if the list has one.
     */
    public void removeNextCard() {
        // Walking from the end keeps the indexes still to be checked valid after a removal. Every
        // next-page card found is removed, not only the first.
        for (int i = cardArrayList.size() - 1; i >= 0; i--) {
            if (Constants.NEXT_CARD.equals(cardArrayList.get(i).getCardType())) {
                cardArrayList.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    public void setLastCardIsDummyCard(boolean lastCardIsDummyCard) {
        this.lastCardIsDummyCard = lastCardIsDummyCard;
    }

    public ArrayList<CardModel> getCardArrayList() {
        return cardArrayList;
    }

    public CardModel getItem(int position) {
        // An index outside the list throws, as ArrayList.get does.
        return cardArrayList.get(position);
    }

    /**
     * The number of the card's type name (Constants' *_CARD to *_CARD_TYPE), 0 for an unknown
     * one.
     */
    public int getCardType(CardModel cardModel) {
        // A switch on a null String throws, so a missing model or type is replaced before the
        // switch.
        String type = cardModel == null || cardModel.getCardType() == null ? "" : cardModel.getCardType();
        switch (type) {
            case Constants.HEADER_CARD: return Constants.HEADER_CARD_TYPE;
            case Constants.FOOTER_CARD: return Constants.FOOTER_CARD_TYPE;
            case Constants.BASE_CARD: return Constants.BASE_CARD_TYPE;
            case Constants.LOCATION_CARD: return Constants.LOCATION_CARD_TYPE;
            case Constants.LINK_CARD: return Constants.LINK_CARD_TYPE;
            case Constants.MASTER_CARD: return Constants.MASTER_CARD_TYPE;
            case Constants.IMAGE_CARD: return Constants.IMAGE_CARD_TYPE;
            case Constants.SLID_SHOW_CARD: return Constants.SLIDE_SHOW_CARD_TYPE;
            case Constants.VIDEO_CARD: return Constants.VIDEO_CARD_TYPE;
            case Constants.YOU_TUBE_CARD: return Constants.YOUTUBE_CARD_TYPE;
            case Constants.NEXT_CARD: return Constants.NEXT_CARD_TYPE;
            case Constants.BUTTON_CARD: return Constants.BUTTON_CARD_TYPE;
            case Constants.FORM_CARD: return Constants.FORM_CARD_TYPE;
            case Constants.WEB_VEIW_CARD: return Constants.WEB_VIEW_CARD_TYPE;
            case Constants.EVENT_CARD: return Constants.EVENT_CARD_TYPE;
            case Constants.LOCATION_TRACK_CARD: return Constants.LOCATION_TRACK_CARD_TYPE;
            case Constants.TEXT_CARD: return Constants.TEXT_CARD_TYPE;
            case Constants.CAROUSEL_CARD: return Constants.CAROUSEL_CARD_TYPE;
            case Constants.BANNER_CARD: return Constants.BANNER_CARD_TYPE;
            case Constants.CHAT_CARD: return Constants.CHAT_CARD_TYPE;
            case Constants.QR_CARD: return Constants.QR_CARD_TYPE;
            case Constants.PRODUCT_CARD: return Constants.PRODUCT_CARD_TYPE;
            case Constants.CHART_CARD: return Constants.CHART_CARD_TYPE;
            case Constants.INTERACTION_CARD: return Constants.INTERACTION_CARD_TYPE;
            default: return 0;
        }
    }

    @Override
    public int getItemCount() {
        return cardArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the next-page number changes the layout; every other number, 0 included, uses the
        // card layout.
        return getCardType(cardArrayList.get(position)) == Constants.NEXT_CARD_TYPE ? VIEW_TYPE_NEXT_CARD : VIEW_TYPE_CARD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_NEXT_CARD) {
            // RecyclerView.ViewHolder is abstract, hence the empty subclass. onBindViewHolder
            // casts this layout's root to Button.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_next_card, parent, false)) {
            };
        }
        return new CardViewHolder(inflater.inflate(R.layout.item_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CardModel card = cardArrayList.get(position);
        // Only the next-page holder is not a CardViewHolder.
        if (!(holder instanceof CardViewHolder)) {
            Button next = (Button) holder.itemView;
            // With no title, the button keeps the text from its layout.
            if (card.getTitle() != null) {
                next.setText(card.getTitle());
            }
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside MainActivity the next-page button does nothing when tapped.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).executeAPI(card.getUrl(), card.getMethod(), card.getJsonData(), null, true, true, false, true, null);
                    }
                }
            });
            return;
        }
        CardViewHolder view = (CardViewHolder) holder;
        // A missing or unreadable colour gives white, so a reused holder never keeps the previous
        // card's colour.
        view.cardView.setCardBackgroundColor(parseColor(card.getCardColor(), Color.WHITE));
        showText(view.txtCardHeader, card.getCardHeaderModel() != null ? card.getCardHeaderModel().getTitle() : null);
        // The title view always stays in place, empty when there is no title. The header, subtitle
        // and footer instead go through showText, which hides them when blank.
        view.txtCardTitle.setText(card.getTitle() == null ? "" : Utils.getValueFromHtml(card.getTitle()));
        showText(view.txtCardSubTitle, card.getSubTitle());
        showText(view.txtCardFooter, card.getCardFooterModel() != null ? card.getCardFooterModel().getTitle() : null);
        // The sync line shows only when the card carries offline data not yet synced.
        view.txtCardSyncStatus.setVisibility(card.getOfflineUnSyncDataOnCard() != null ? View.VISIBLE : View.GONE);
        showImages(view, card);
        showContent(view, card);
        showLabels(view.layCardLabels, card.getLabels());
        showActions(view.layCardActions, card, position);
        if (activity instanceof ScanBluetoothIdentityActivity) {
            // A tag found by Bluetooth is chosen by tapping its card.
            view.itemView.setOnClickListener(v -> ((ScanBluetoothIdentityActivity) activity).finishActivity(card.getTagId()));
            // Returning here skips the click action, so on this screen a tap only returns the tag,
            // after images, content, labels and actions have been bound.
            return;
        }
        InputWidgetDataSource clickAction = getClickAction(card);
        // A null listener clears one left by a card this holder showed before.
        view.itemView.setOnClickListener(clickAction == null ? null
                : new ActionsListener(context, activity, clickAction, false, position, false, card));
    }

    private static void showText(TextView textView, String text) {
        // Null or blank text hides the view; any other text goes through Utils.getValueFromHtml.
        textView.setVisibility(text == null || text.trim().isEmpty() ? View.GONE : View.VISIBLE);
        textView.setText(text == null ? "" : Utils.getValueFromHtml(text));
    }

    private static int parseColor(String color, int fallback) {
        try {
            // Color.parseColor throws IllegalArgumentException for text it cannot read, such as
            // "blue-ish"; that case, and a null or empty colour, return the fallback.
            return color == null || color.isEmpty() ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * One image; several in a pager with a dot per image; a carousel card's in a row that scrolls
     * the tapped image to its centre. A tap on an image (not a carousel's) opens the images full
     * size.
     */
    private void showImages(CardViewHolder view, CardModel card) {
        String[] images = card.getImageUrls();
        // All four image views are hidden first, since a reused holder may still show another
        // card's images.
        view.imgCard.setVisibility(View.GONE);
        view.cardImagePager.setVisibility(View.GONE);
        view.cardImagePagerIndicator.setVisibility(View.GONE);
        view.cardCarousel.setVisibility(View.GONE);
        if (images == null || images.length == 0) {
            return;
        }
        if (Constants.CAROUSEL_CARD.equals(card.getCardType())) {
            view.cardCarousel.setVisibility(View.VISIBLE);
            // Each bind makes a new layout manager and adapter for the carousel.
            final CenterLayoutManager layoutManager = new CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            view.cardCarousel.setLayoutManager(layoutManager);
            view.cardCarousel.setAdapter(new CarouselAdapter(images, view.cardCarousel));
        } else if (images.length > 1) {
            view.cardImagePager.setVisibility(View.VISIBLE);
            view.cardImagePagerIndicator.setVisibility(View.VISIBLE);
            view.cardImagePager.setAdapter(new ImagePagerAdapter(card));
            view.cardImagePagerIndicator.setViewPager(view.cardImagePager);
        } else {
            view.imgCard.setVisibility(View.VISIBLE);
            loadImage(images[0], view.imgCard);
            // The single image opens the image screen at index 0.
            view.imgCard.setOnClickListener(v -> openImageDetail(card, 0));
        }
    }

    /**
     * The card's images on the image screen, from the one at position, with their captions and
     * the card's image actions.
     */
    private void openImageDetail(CardModel card, int position) {
        Intent intent = new Intent(activity, ImageDetailActivity.class);
        intent.putExtra(ImageDetailActivity.EXTRA_IMAGE_URLS, card.getImageUrls());
        intent.putExtra(ImageDetailActivity.EXTRA_IMAGE_CAPTIONS, card.getImageCaptions());
        if (card.getImageActions() != null) {
            // The actions travel as a Gson JSON string; without actions the extra is left out.
            intent.putExtra(ImageDetailActivity.EXTRA_IMAGE_ACTIONS, new Gson().toJson(card.getImageActions()));
        }
        intent.putExtra(ImageDetailActivity.EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    private void loadImage(String url, ImageView imageView) {
        // Picasso loads the image asynchronously and shows the placeholder until it arrives.
        Picasso.with(context).load(url).placeholder(R.drawable.ic_card_image_placeholder).into(imageView);
    }

    /**
     * A form card's content is its form JSON, shown field by field; other content is text.
     */
    private void showContent(CardViewHolder view, CardModel card) {
        // The container is cleared and hidden first, so a reused holder never keeps another card's
        // fields.
        view.layCardContentElements.removeAllViews();
        view.layCardContentElements.setVisibility(View.GONE);
        if (Constants.FORM_CARD.equals(card.getCardType()) && card.getContent() != null) {
            try {
                // The content is read as a FormModel whose top elements are sections; only the
                // elements inside each section become views.
                FormModel form = new Gson().fromJson(card.getContent(), FormModel.class);
                for (ElementModel section : form.getElements()) {
                    for (ElementModel element : section.getElements()) {
                        if (NESTED_FORM.equals(element.getElementType())) {
                            addNestedTable(element, view.layCardContentElements);
                        } else {
                            // These fields are outside a table, so each one reads "label: value".
                            addElementView(activity, element, view.layCardContentElements, false, null, false, 0);
                        }
                    }
                }
                view.layCardContentElements.setVisibility(View.VISIBLE);
                // The text view is hidden while the form's fields show.
                showText(view.txtCardContent, null);
                return;
            } catch (Exception e) {
                // Any failure ends here, such as content that is not form JSON or a form with no
                // element list. Views already added stay hidden because the container is still
                // GONE, and the content shows as plain text.
                Log.e("TwigMe", e.toString());
            }
        }
        showText(view.txtCardContent, card.getContent());
    }

    private void showLabels(LinearLayout layLabels, LabelsModel[] labels) {
        layLabels.removeAllViews();
        // An empty array also hides the row; the loop then adds nothing.
        layLabels.setVisibility(labels == null || labels.length == 0 ? View.GONE : View.VISIBLE);
        if (labels == null) {
            return;
        }
        for (LabelsModel label : labels) {
            TextView labelView = new TextView(context);
            labelView.setText(label.getTitle());
            labelView.setTextColor(Color.WHITE);
            // An unreadable label colour falls back to dark grey; the label text is always white.
            labelView.setBackgroundColor(parseColor(label.getLabelColor(), Color.DKGRAY));
            // The padding and margins are raw pixels, not scaled by screen density.
            labelView.setPadding(12, 4, 12, 4);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 4, 8, 4);
            layLabels.addView(labelView, params);
        }
    }

    /**
     * A button for each visible action that is not the card's click action.
     */
    private void showActions(LinearLayout layActions, CardModel card, int position) {
        layActions.removeAllViews();
        InputWidgetDataSource[] actions = card.getInputWidgetDataSources();
        // Buttons appear only when both the adapter's flag and the card's own allow actions.
        if (showActions && card.isShowActions() && actions != null) {
            for (InputWidgetDataSource action : actions) {
                // Hidden actions are skipped, and so is any click action, which runs on a tap on
                // the card instead.
                if (!action.getVisibility() || "1".equals(action.getCallOnCardClick())) {
                    continue;
                }
                Button button = new Button(context);
                button.setText(action.getTitle());
                button.setOnClickListener(new ActionsListener(context, activity, action, false, position, false, card));
                layActions.addView(button);
            }
        }
        // The row is hidden when no button was added.
        layActions.setVisibility(layActions.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The card's first action to run on a tap, else a fetch of its ct URL, else none.
     */
    private static InputWidgetDataSource getClickAction(CardModel card) {
        if (card.getInputWidgetDataSources() != null) {
            for (InputWidgetDataSource action : card.getInputWidgetDataSources()) {
                // The first action marked "1" wins, even when more than one is marked.
                if ("1".equals(action.getCallOnCardClick())) {
                    return action;
                }
            }
        }
        // With no marked action, a ct URL becomes a fetch action built from the card's ct method
        // and data. A card with neither gets no tap handler.
        if (card.getCtUrl() != null) {
            InputWidgetDataSource fetch = new InputWidgetDataSource();
            fetch.setActionType(Constants.ACTION_TYPE_FETCH);
            fetch.setActionUrl(card.getCtUrl());
            fetch.setMethod(card.getCtMethod());
            fetch.setData(card.getCtJsonData());
            return fetch;
        }
        return null;
    }

    /**
     * A nested form field shows its rows as a table, fetched from the API its value names.
     */
    private void addNestedTable(ElementModel element, LinearLayout layout) {
        DynamicTableLayoutOnFormCard table = new DynamicTableLayoutOnFormCard(activity);
        table.setParentActivity(activity);
        table.setTableTitle(element.getFieldLabel());
        // The field's value must be JSON that Gson can read as a DynamicTableApiModel.
        table.setDynamicTableApiModel(new Gson().fromJson(element.getValue(), DynamicTableApiModel.class));
        layout.addView(table);
        // The table is added to the layout before it starts building its rows.
        table.startCreatingDynamicTable();
    }

    /**
     * Adds a view for a form field: in a table row (the header row shows the labels in bold, the
     * other rows the values), or in the layout as "label: value".
     */
    public static void addElementView(Activity activity, ElementModel elementModel, LinearLayout layout, boolean inTable, TableRow tableRow,
                                      boolean isHeaderRow, int rowIndex) {
        TextView field = new TextView(activity);
        field.setPadding(8, 4, 8, 4);
        // The header row takes precedence over inTable and always shows the label in bold.
        if (isHeaderRow) {
            field.setText(elementModel.getFieldLabel());
            field.setTypeface(Typeface.DEFAULT_BOLD);
        } else if (inTable) {
            field.setText(elementModel.getValue());
        } else {
            // A label "Qty" with value "3" reads "Qty: 3"; a null value gives "Qty: ".
            field.setText(elementModel.getFieldLabel() + ": " + (elementModel.getValue() == null ? "" : elementModel.getValue()));
        }
        // When a row is given, the field goes into it even if inTable is false, and the layout is
        // not used.
        if (tableRow != null) {
            tableRow.addView(field);
        } else {
            layout.addView(field);
        }
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final CardView cardView;
        final TextView txtCardHeader, txtCardTitle, txtCardSubTitle, txtCardContent, txtCardSyncStatus, txtCardFooter;
        final ImageView imgCard;
        final ViewPager cardImagePager;
        final ViewPagerIndicator cardImagePagerIndicator;
        final RecyclerView cardCarousel;
        final LinearLayout layCardContentElements, layCardLabels, layCardActions;

        /**
         * Views are looked up once per holder, not on every bind.
         */
        CardViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            txtCardHeader = itemView.findViewById(R.id.txtCardHeader);
            txtCardTitle = itemView.findViewById(R.id.txtCardTitle);
            txtCardSubTitle = itemView.findViewById(R.id.txtCardSubTitle);
            txtCardContent = itemView.findViewById(R.id.txtCardContent);
            txtCardSyncStatus = itemView.findViewById(R.id.txtCardSyncStatus);
            txtCardFooter = itemView.findViewById(R.id.txtCardFooter);
            imgCard = itemView.findViewById(R.id.imgCard);
            cardImagePager = itemView.findViewById(R.id.cardImagePager);
            cardImagePagerIndicator = itemView.findViewById(R.id.cardImagePagerIndicator);
            cardCarousel = itemView.findViewById(R.id.cardCarousel);
            layCardContentElements = itemView.findViewById(R.id.layCardContentElements);
            layCardLabels = itemView.findViewById(R.id.layCardLabels);
            layCardActions = itemView.findViewById(R.id.layCardActions);
        }
    }

    /**
     * The images of a card with several, one page each.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private final CardModel card;
        private final String[] images;

        ImagePagerAdapter(CardModel card) {
            this.card = card;
            // The URLs are read once, so the pager shows the array as it was when the adapter was
            // made.
            this.images = card.getImageUrls();
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so a view matches only
            // itself.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            loadImage(images[position], image);
            // Each page opens the image screen at its own index.
            image.setOnClickListener(v -> openImageDetail(card, position));
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The page's ImageView is removed from the pager when the pager lets it go.
            container.removeView((View) object);
        }
    }

    /**
     * A carousel card's images in a row; tapping one scrolls it to the centre.
     */
    private class CarouselAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String[] images;
        private final RecyclerView carousel;

        CarouselAdapter(String[] images, RecyclerView carousel) {
            this.images = images;
            this.carousel = carousel;
        }

        @Override
        public int getItemCount() {
            return images.length;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView image = new ImageView(context);
            // Each image is 96 density-independent pixels wide (192 pixels at a density of 2.0)
            // and as tall as the carousel.
            image.setLayoutParams(new RecyclerView.LayoutParams((int) (96 * Utils.getPixelDensity(context)), ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
            loadImage(images[position], (ImageView) holder.itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the scroll targets the item's
                    // current place rather than the one it was bound at.
                    carousel.smoothScrollToPosition(holder.getAdapterPosition());
                }
            });
        }
    }
}
