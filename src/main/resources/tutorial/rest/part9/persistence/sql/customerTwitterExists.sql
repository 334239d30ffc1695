SELECT COUNT(*) AS COUNT FROM twitter WHERE customer_id = '${customerID}'
