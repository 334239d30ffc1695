SELECT twitter_id AS TWITTER_ID FROM twitter WHERE customer_id = '${customerID}'
